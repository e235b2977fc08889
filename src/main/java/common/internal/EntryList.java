/*
 * Parcelable holder of a status code and a list of Entry objects, written as numbered safe-parcel
 * fields and rebuilt by EntryListCreator.
 */
package common.internal;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EntryList extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EntryList> CREATOR = new EntryListCreator();
    private final int statusCode;
    private List entries;

    public EntryList(int statusCode, List entries) {
        this.statusCode = statusCode;
        this.entries = entries;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Returns the stored list itself, which may be null, so callers see later addEntry calls.
     */
    public final List getEntries() {
        return this.entries;
    }

    public final void addEntry(Entry entry) {
        // The list may be null after construction or after reading a parcel lacking field 2, so it
        // is created on first add.
        if (this.entries == null) this.entries = new ArrayList();
        this.entries.add(entry);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.statusCode);
        SafeParcelWriter.writeTypedList(dest, 2, this.entries, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
