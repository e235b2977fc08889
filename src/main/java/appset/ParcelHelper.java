/*
 * Writes an int presence flag, 0 for null and 1 otherwise, followed by the object. readParcelable
 * reads the flag first and only then the object, so writer and reader must use the same order.
 * Interfaces go in as their binder, or as a null binder.
 */
package appset;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes and reads nullable parcelables (a presence flag, then the object) and binder interfaces.
 */
final class ParcelHelper {
    private ParcelHelper() {
    }

    static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    static void writeInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
        // A 0 flag returns null without calling the creator. The result is an Object, so the
        // caller casts it.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
