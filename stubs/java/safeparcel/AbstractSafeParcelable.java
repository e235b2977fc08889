// Stand-in for Play services' safe-parcel base class (com.google.android.gms.common.internal.safeparcel):
// a Parcelable whose subclasses write their fields with SafeParcelWriter.
package safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
