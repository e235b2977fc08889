/*
 * Checks that loadAdServices returns whatever the given factory builds, and that it returns null
 * instead of failing when the factory throws NoClassDefFoundError, as happens when the platform
 * lacks the AdServices classes.
 */
package ads.adservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdServicesLoaderTest {
    @Test
    public void createsThroughTheManagerOrGivesNullWithoutAdServices() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("manager", AdServicesLoader.INSTANCE.loadAdServices(context, "tag", c -> "manager"));
        assertNull(AdServicesLoader.INSTANCE.loadAdServices(context, "tag", c -> {
            throw new NoClassDefFoundError("android/adservices/AdServicesManager");
        }));
    }
}
