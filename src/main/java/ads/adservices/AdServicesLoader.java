/*
 * Runs a caller-supplied factory against a Context and turns a missing-class failure into a null
 * result plus a debug log line, so callers can probe for the ad services library without crashing.
 */
package ads.adservices;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AdServicesLoader {
    public static final AdServicesLoader INSTANCE = new AdServicesLoader();

    private AdServicesLoader() {
    }

    public final Object loadAdServices(Context context, String tag, Function1 manager) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(manager, "manager");

        // Only NoClassDefFoundError is caught; any other exception or error from the factory
        // reaches the caller.
        try {
            return manager.invoke(context);
        } catch (NoClassDefFoundError e) {
            Log.d(tag, "Unable to find adservices code, check manifest for uses-library tag, versionS=" + AdServicesInfo.INSTANCE.version());
            return null;
        }
    }
}
