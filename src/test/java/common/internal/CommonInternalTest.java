/*
 * Checks three pieces of shared internal code under Robolectric: an entry list written to and
 * rebuilt from a Parcel, a string lookup by resource name against the app's own resources, and a
 * singleton holder of policy results. Every parcel is rewound to position zero before reading,
 * because writing leaves the position at its end.
 */
package common.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonInternalTest {
    @Test
    public void entryListSurvivesAParcel() {
        // The list starts with null entries; addEntry fills it, while the last assertion shows
        // that a list left without entries comes back as null, not as an empty list.
        EntryList list = new EntryList(7, null);
        list.addEntry(new Entry(3, 0));
        list.addEntry(new Entry(4, 13));
        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        EntryList read = (EntryList) EntryList.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(7, read.getStatusCode());
        List<?> entries = read.getEntries();
        assertEquals(2, entries.size());
        // Order survives the parcel: index 1 is the second entry added, with methodKey 4 and
        // statusCode 13.
        assertEquals(4, ((Entry) entries.get(1)).methodKey);
        assertEquals(13, ((Entry) entries.get(1)).statusCode);
        assertNull(roundTrip(new EntryList(1, null)).getEntries());
    }

    @Test
    public void resourceStringsReadTheAppsStringsThroughThePinnedId() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2131624139, R.ResourceIds.resourceId);
        // Both checks must hold: the constant keeps its literal value, and that value equals the
        // id the resource table gives this string name.
        assertEquals(res.R.string.common_google_play_services_unknown_issue, R.ResourceIds.resourceId);

        ResourceStrings strings = new ResourceStrings(context);
        assertEquals("Dictionary", strings.getStringByName("app_name"));
        // An unknown name yields null rather than an exception.
        assertNull(strings.getStringByName("no_such_string"));
    }

    @Test
    public void policyHolderKeepsTheNewestVersion() {
        ResultHolder holder = ResultHolder.getInstance();
        holder.setResult(new PolicyInfo(5, true, false, 21, 35));
        // Version 4 is older than the held version 5, so the holder keeps the first result; the
        // read-back maxSdk of 35 shows it is the whole first object.
        holder.setResult(new PolicyInfo(4, false, false, 0, 0));
        PolicyInfo read = PolicyInfo.CREATOR.createFromParcel(parcelOf(holder.getResult()));
        assertEquals(5, read.getVersion());
        assertEquals(35, read.getMaxSdk());
    }

    private static EntryList roundTrip(EntryList list) {
        return (EntryList) EntryList.CREATOR.createFromParcel(parcelOf(list));
    }

    private static Parcel parcelOf(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }
}
