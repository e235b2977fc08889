/*
 * Turns incoming callback transactions into onResult calls. For code 1 it reads a Status and then
 * an L1.f_2 from the parcel, in the order the service writes them, and returns true. Any other
 * code returns false, so Binder reports it as unhandled.
 */
package appset;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class CallbackStub extends AbstractCallbackStub implements AppSetIdCallback {

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }

        Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
        L1.f_2 result = (L1.f_2) ParcelHelper.readParcelable(data, L1.f_2.CREATOR);

        onResult(status, result);
        return true;
    }

    public CallbackStub() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }
}
