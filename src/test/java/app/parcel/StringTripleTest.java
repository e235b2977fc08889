/*
 * Round-trips a StringTriple through a Parcel with its CREATOR, including a null middle value.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringTripleTest {
    @Test
    public void stringsSurviveAParcelAndNullStaysNull() {
        Parcel parcel = Parcel.obtain();
        new StringTriple("a", null, "c").writeToParcel(parcel, 0);
        // An int written after the triple must still read back as 42. That holds only if
        // createFromParcel consumes exactly the bytes writeToParcel wrote, no more and no fewer.
        parcel.writeInt(42);
        // Rewinds so that reading starts at the triple.
        parcel.setDataPosition(0);

        StringTriple read = (StringTriple) StringTriple.CREATOR.createFromParcel(parcel);

        assertEquals("a", read.first);
        assertNull(read.second);
        assertEquals("c", read.third);
        assertEquals(42, parcel.readInt());
        parcel.recycle();
    }
}
