/*
 * Immutable Parcelable record of a version, two flags and an SDK range, written as five numbered
 * safe-parcel fields.
 */
package common.internal;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;
import android.os.Parcel;
import android.os.Parcelable;

public class PolicyInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PolicyInfo> CREATOR = new PolicyInfoCreator();
    private final boolean debuggable;
    private final boolean trusted;
    private final int minSdk;
    private final int maxSdk;
    private final int version;

    /**
     * Arguments come in field-id order: version is 1, the flags 2 and 3, minSdk 4 and maxSdk 5.
     */
    public PolicyInfo(int version, boolean debuggable, boolean trusted, int minSdk, int maxSdk) {
        this.version = version;
        this.debuggable = debuggable;
        this.trusted = trusted;
        this.minSdk = minSdk;
        this.maxSdk = maxSdk;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public int getMaxSdk() {
        return maxSdk;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The field ids and types written here define the parcel layout; renumbering or retyping one
     * changes what a reader of the parcel decodes. ResultHolder compares getVersion values to
     * decide which instance to keep.
     */
    public final void writeToParcel(Parcel destination, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(destination);
        SafeParcelWriter.writeInt(destination, 1, this.getVersion());
        SafeParcelWriter.writeBoolean(destination, 2, this.isDebuggable());
        SafeParcelWriter.writeBoolean(destination, 3, this.isTrusted());
        SafeParcelWriter.writeInt(destination, 4, this.getMinSdk());
        SafeParcelWriter.writeInt(destination, 5, this.getMaxSdk());
        SafeParcelWriter.finishObjectHeader(destination, start);
    }
}
