/*
 * Static wrappers over Crashlytics and Analytics. Each catches any Exception from the call and
 * discards it, so a logging failure never reaches the caller; Errors still propagate.
 */
package app.dictionary;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AppLogger {
    public static void logException(Throwable exception) {
        try {
            FirebaseCrashlytics.getInstance().recordException(exception);
        } catch (Exception ignored) {
        }
    }

    public static void logEvent(Context context, String eventName) {
        try {
            // Passes null parameters, so the event is sent with its name only.
            FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
        } catch (Exception ignored) {
        }
    }

    public static void logEvent(Context context, String eventName, Bundle params) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
        } catch (Exception ignored) {
        }
    }
}
