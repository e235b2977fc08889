// Stand-in for Google Mobile Ads' internal logger: warnings go to android.util.Log.
package app.adlog;

import android.util.Log;

public final class AdLog {
    private AdLog() {
    }

    public static void warn(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
