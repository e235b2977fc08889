/*
 * Client-side half of a binder interface. Subclasses start a request with newRequestParcel, which
 * writes the service interface token, add their arguments, and pass the parcel to transact.
 * transact sends it synchronously, surfaces any exception written by the remote side, and recycles
 * both parcels.
 */
package appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AbstractServiceProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected AbstractServiceProxy(IBinder iBinder, String interfaceName) {
        binder = iBinder;
        descriptor = "com.google.android.gms.appset.internal.IAppSetService";
    }

    // Always sends transaction code 1; both parcels are recycled afterwards.
    protected final void transact(int i, Parcel parcel) {
        try {
            Parcel obtained = Parcel.obtain();
            try {
                binder.transact(1, parcel, obtained, 0);
                // readException throws if the remote side wrote an exception into the reply, so a
                // remote failure reaches the caller.
                obtained.readException();
            } finally {
                parcel.recycle();
                obtained.recycle();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }

    // Rethrows checked exceptions such as RemoteException without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
