/*
 * Forwards mute across a binder: it writes the interface token, sends transaction 1 synchronously
 * and checks the reply for an exception. A RemoteException is logged instead of thrown, and both
 * parcels are recycled in every case.
 */
package app.ads2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.adlog.AdLog;

/**
 * Calls a MuteThisAdListener in another process: mute is transaction 1.
 */
final class MuteThisAdListenerProxy implements MuteThisAdListener {
    private final IBinder remote;

    MuteThisAdListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void mute() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.internal.client.IMuteThisAdListener");
            remote.transact(1, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            AdLog.warn("Could not forward mute.", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
