/*
 * Proxy for the remote app set service with a single request. requestAppSetId writes the interface
 * token, the request parameters and the callback binder, in that order, then sends transaction 1
 * and blocks until the reply arrives.
 */
package appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class AppSetServiceProxy extends AbstractServiceProxy implements IInterface {

    AppSetServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void requestAppSetId(L1.d_2 params, AppSetIdCallback callback) {
        Parcel parcel = newRequestParcel();
        ParcelHelper.writeParcelable(parcel, params);
        ParcelHelper.writeInterface(parcel, callback);
        transact(1, parcel);
    }
}
