package ads.adservices;

import android.content.Context;
import android.util.Log;

import functions.AdServicesManager;
import intrinsics.KotlinIntrinsics;

/**
 * Creates the adservices object, tolerating devices where its classes are absent.
 */
public final class AdServicesLoader {
    public static final AdServicesLoader INSTANCE = new AdServicesLoader();

    private AdServicesLoader() {
    }

    public final Object loadAdServices(Context context, String tag, AdServicesManager manager) {
        KotlinIntrinsics.checkNotNullParameter(context, "context");
        KotlinIntrinsics.checkNotNullParameter(tag, "tag");
        KotlinIntrinsics.checkNotNullParameter(manager, "manager");

        try {
            return manager.create(context);
        } catch (NoClassDefFoundError e) {
            Log.d(tag, "Unable to find adservices code, check manifest for uses-library tag, versionS=" + AdServicesInfo.INSTANCE.version());
            return null;
        }
    }
}
