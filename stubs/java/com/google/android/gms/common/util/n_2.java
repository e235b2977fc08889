// Stand-in for Play services' PlatformVersion: g = isAtLeastO (API 26).
package com.google.android.gms.common.util;

import android.os.Build;

public final class n_2 {
    private n_2() {
    }

    public static boolean g() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
