/*
 * Passes the context, looper and settings to its superclass. The superclass finds the service
 * through the action string below and wraps the binder it gets back in AppSetServiceProxy.
 */
package appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * Client of the app set id service: binds it by its start action and talks to it through
 * AppSetServiceProxy.
 */
final class AppSetServiceClient extends R1.c_2 {

    AppSetServiceClient(Context context, Looper looper, R1.d_2 settings, Q1.d_2 callbacks, Q1.k_2 listener) {
        super(context, looper, settings);
    }

    @Override
    protected String getStartServiceAction() {
        // Start action for the service; the service is found by this exact string.
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return new AppSetServiceProxy(binder);
    }
}
