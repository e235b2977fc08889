// Stand-in for Play services' GoogleApiAvailabilityLight: f = getInstance, h = availability of the
// Play services package at a minimum version code (0 success, 1 missing, 2 update required, 3 disabled).
package O1;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class h_2 {
    public static final String PACKAGE = "com.google.android.gms";
    private static final h_2 INSTANCE = new h_2();

    public static h_2 f() {
        return INSTANCE;
    }

    /**
     * No signature check is made here, unlike Play services, which also answers 9 (invalid) for a
     * package not signed by Google.
     */
    public int h(Context context, int minVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if (info.applicationInfo != null && !info.applicationInfo.enabled) return 3;
        return info.versionCode < minVersion ? 2 : 0;
    }
}
