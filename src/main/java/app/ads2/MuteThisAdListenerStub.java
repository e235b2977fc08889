/*
 * A base for local implementations of the mute listener interface, plus the binder lookup that
 * turns an IBinder into that interface.
 */
package app.ads2;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.Bb;

public abstract class MuteThisAdListenerStub extends Bb implements MuteThisAdListener {
    public static MuteThisAdListener asInterface(IBinder target) {
        if (target == null) {
            return null;
        }
        // A same-process binder yields its own implementation, so calls stay direct; any other
        // binder is wrapped in MuteThisAdListenerProxy.
        IInterface localInterface = target.queryLocalInterface("com.google.android.gms.ads.internal.client.IMuteThisAdListener");
        if (localInterface instanceof MuteThisAdListener) {
            return (MuteThisAdListener) localInterface;
        }
        return new MuteThisAdListenerProxy(target);
    }

    protected MuteThisAdListenerStub() {
        // Uses the same descriptor string that asInterface queries, and the two must match for the
        // local lookup to find this object.
        super("com.google.android.gms.ads.internal.client.IMuteThisAdListener");
    }
}
