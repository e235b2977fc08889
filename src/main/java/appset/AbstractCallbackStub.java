/*
 * Base for binder objects that receive callback transactions: it registers itself as the local
 * interface and checks the interface token on ordinary calls. Each transaction code then goes to
 * the subclass's dispatchTransaction.
 */
package appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AbstractCallbackStub extends Binder implements IInterface {

    protected AbstractCallbackStub(String descriptor) {
        // Registering under the callback descriptor makes getInterfaceDescriptor return it for the
        // token check in onTransact.
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range go to Binder's own handling first; if it declines, they still
        // reach dispatchTransaction without a token check.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }

        return dispatchTransaction(code, data, reply, flags);
    }

    protected abstract boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2);
}
