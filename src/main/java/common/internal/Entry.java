/*
 * Parcels one logged call as a safe-parcel object with two int fields. writeToParcel writes
 * methodKey as field 1 and statusCode as field 2 inside an object header, and CREATOR reads them
 * back by field id, so both sides must keep the same ids.
 */
package common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelReader;
import safeparcel.SafeParcelWriter;

/**
 * One logged call in an EntryList: the method's key and the status code it ended with.
 */
public class Entry extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Entry> CREATOR = new Parcelable.Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Fields missing from the parcel keep these defaults, so an entry written without a
            // status reads back with statusCode 0.
            int methodKey = 0;
            int statusCode = 0;
            // Reads until the end offset taken from the header; each case matches by id, so field
            // order in the parcel doesn't matter.
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        methodKey = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        statusCode = SafeParcelReader.readInt(parcel, header);
                        break;
                    default:
                        // Unknown ids are skipped, so a parcel carrying extra fields still reads.
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Checks that reading stopped at the end offset found above.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new Entry(methodKey, statusCode);
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };

    public final int methodKey;
    public final int statusCode;

    public Entry(int methodKey, int statusCode) {
        this.methodKey = methodKey;
        this.statusCode = statusCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, methodKey);
        SafeParcelWriter.writeInt(dest, 2, statusCode);
        // Completes the header begun above with the object's length, which the reading side's
        // validateObjectHeader uses to find where the object ends.
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
