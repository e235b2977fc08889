/*
 * Rebuilds an EntryList from a parcel by reading fields by id until the object's end offset.
 */
package common.internal;

import safeparcel.SafeParcelReader;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class EntryListCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int code = 0;
        ArrayList list = null;

        // Fields may arrive in any order and absent ones keep their defaults, so a parcel holding
        // only field 1 with value 7 yields EntryList(7, null).
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    code = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    list = SafeParcelReader.createTypedList(parcel, header, Entry.CREATOR);
                    break;
                // Unknown ids are skipped rather than rejected.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EntryList(code, list);
    }

    public final Object[] newArray(int size) {
        return new EntryList[size];
    }
}
