/*
 * Server side of the Binder interface that CertDataProxy calls: incoming transaction codes are
 * routed to the abstract getters, and asInterface picks between a local object and a remote proxy.
 */
package common.internal;

import dynamic.ObjectWrapper;
import binder.BinderStub;
import binder.ParcelWriter;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CertDataStub extends BinderStub implements CertData {
    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel resultParcel, int flags) throws RemoteException {
        switch (code) {
            case 1:
                ObjectWrapper name = this.getCertificateWrapper();
                // writeNoException goes before the payload because the proxy reads the exception
                // status first and only then the value.
                resultParcel.writeNoException();
                ParcelWriter.writeStrongInterface(resultParcel, name);
                break;
            case 2:
                int truthy = this.getCertificateType();
                resultParcel.writeNoException();
                resultParcel.writeInt(truthy);
                break;
            default:
                // Returning false tells the Binder base that this code was not handled here.
                return false;
        }

        return true;
    }

    public static CertData asInterface(IBinder binder) {
        // A binder from the same process yields its own CertData here, so no proxy is built; a
        // null binder throws NullPointerException on this call.
        IInterface requestOrCreateName = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
        return (CertData)(requestOrCreateName instanceof CertData ? (CertData)requestOrCreateName : new CertDataProxy(binder));
    }
}
