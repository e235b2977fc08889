package infra;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appNameResolves() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        int id = a.getResources().getIdentifier("app_name", "string", a.getPackageName());
        assertEquals("Dictionary", a.getString(id));
        assertEquals(id, res.R.string.app_name);
    }
}
