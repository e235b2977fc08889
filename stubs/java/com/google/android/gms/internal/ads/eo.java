// Stand-in for Google Mobile Ads' internal crash reporter: c = instance for a context, b = report an
// exception caught in the named call; reports go to android.util.Log.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class eo {
    private static final eo INSTANCE = new eo();

    public static eo c(Context context) {
        return INSTANCE;
    }

    public void b(Throwable throwable, String where) {
        Log.e("Ads", "Exception in " + where, throwable);
    }
}
