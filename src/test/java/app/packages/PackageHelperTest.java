/*
 * Checks PackageHelper and InstantAppDetector against the Robolectric test application itself. It
 * covers the label and icon lookups by the app's own package name, a permission check and both
 * instant-app checks, which must all answer as they would for an ordinary installed app.
 */
package app.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {
    @Test
    public void answersForTheAppsOwnPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageHelper helper = new PackageHelper(context);

        assertEquals("Dictionary", helper.getAppLabel(context.getPackageName()).toString());
        assertEquals("Dictionary", helper.getAppLabelAndIcon(context.getPackageName()).first.toString());
        // Robolectric grants no runtime permission unless a test grants it, so the camera check
        // must come back denied.
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkCallingOrSelfPermission("android.permission.CAMERA"));
        assertFalse(helper.isCallerInstantApp());
        assertFalse(InstantAppDetector.isInstantApp2(context));
    }
}
