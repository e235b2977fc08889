/*
 * Reads and watches device connectivity through the system ConnectivityManager, which each method
 * fetches anew from the given context. A callback passed to registerNetworkCallback follows the
 * default network until the same callback object is passed to unregisterNetworkCallback.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the pages that need a connection (rating in the store, online speech).
 */
public final class RateUtils {
    private RateUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = manager(context).getActiveNetworkInfo();
        // No default network gives null, and a network that exists but is still connecting also
        // counts as unavailable.
        return info != null && info.isConnected();
    }

    public static void registerNetworkCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        manager(context).registerDefaultNetworkCallback(callback);
    }

    public static void unregisterNetworkCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        manager(context).unregisterNetworkCallback(callback);
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
