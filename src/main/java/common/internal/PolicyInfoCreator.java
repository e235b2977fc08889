/*
 * Rebuilds a PolicyInfo from a safe-parcel. The object header gives the end offset, the loop reads
 * field headers up to it and keeps each of the five known fields by id, and the constructor gets
 * all five at the end.
 */
package common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

/**
 * Reads PolicyInfo's fields 1 to 5 as PolicyInfo.writeToParcel writes them; unknown ids are skipped.
 */
public final class PolicyInfoCreator implements Parcelable.Creator<PolicyInfo> {
    @Override
    public PolicyInfo createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for fields absent from the parcel: 0 for ints, false for booleans.
        int version = 0;
        boolean debuggable = false;
        boolean trusted = false;
        int minSdk = 0;
        int maxSdk = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    debuggable = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    trusted = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    minSdk = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    maxSdk = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Skipping moves the position past fields with other ids, so the loop still
                    // reaches the end.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Checks that reading stopped at the end offset from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PolicyInfo(version, debuggable, trusted, minSdk, maxSdk);
    }

    @Override
    public PolicyInfo[] newArray(int size) {
        return new PolicyInfo[size];
    }
}
