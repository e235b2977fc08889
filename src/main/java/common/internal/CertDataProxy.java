/*
 * Client side of a Binder interface: each getter writes the ICertData interface token, sends a
 * transaction by number and decodes the single value in the reply.
 */
package common.internal;

import dynamic.ObjectWrapper;
import binder.BinderProxy;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CertDataProxy extends BinderProxy implements CertData {
    CertDataProxy(IBinder remote) {
        super(remote, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final int getCertificateType() throws RemoteException {
        // Codes 2 and 1 here must match the numbers CertDataStub dispatches on; the reply parcel
        // is recycled once its value is read.
        Parcel result = this.transactAndReadException(2, this.obtainAndWriteInterfaceToken());
        int truthy = result.readInt();
        result.recycle();
        return truthy;
    }

    @Override
    public final ObjectWrapper getCertificateWrapper() throws RemoteException {
        Parcel result = this.transactAndReadException(1, this.obtainAndWriteInterfaceToken());
        ObjectWrapper name = ObjectWrapper.ObjectWrapperStub.asInterface(result.readStrongBinder());
        result.recycle();
        return name;
    }
}
