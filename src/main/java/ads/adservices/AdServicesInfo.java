/*
 * Reports the S extension level through the single INSTANCE; version() checks SDK_INT first
 * because SdkExtensions exists only from Android 11 (R) on.
 */
package ads.adservices;

import android.os.Build;
import android.os.ext.SdkExtensions;

/**
 * Version of the platform's ad services: the S extension level (0 before Android 11, where it doesn't
 * exist).
 */
final class AdServicesInfo {
    static final AdServicesInfo INSTANCE = new AdServicesInfo();

    private AdServicesInfo() {
    }

    int version() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S) : 0;
    }
}
