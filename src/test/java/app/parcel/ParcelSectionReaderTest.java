/*
 * Checks that ParcelSectionReader both writes id-tagged fields into a Parcel and finds them again,
 * including fields nested under another field through createSubReader.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelSectionReaderTest {
    @Test
    public void sectionsAreFoundByIdIncludingANestedPart() {
        Parcel parcel = Parcel.obtain();
        ParcelSectionReader writer = new ParcelSectionReader(parcel);
        // Field 2 holds a nested level with fields 7 and 8; beginField(4) on the outer writer
        // resumes the top level, and field 6 is begun with nothing after it.
        writer.beginField(1);
        parcel.writeInt(111);
        writer.beginField(2);
        DelayedAction nestedWriter = writer.createSubReader();
        nestedWriter.beginField(7);
        parcel.writeString("seven");
        nestedWriter.beginField(8);
        parcel.writeString("eight");
        writer.beginField(4);
        parcel.writeInt(444);
        writer.beginField(6);
        parcel.setDataPosition(0);

        ParcelSectionReader reader = new ParcelSectionReader(parcel);
        // Ids are sought in ascending order: the nested reader skips 7 to reach 8, a missing 3
        // reports false without losing field 4, and a reader on a rewound parcel finds field 1
        // again.
        assertTrue(reader.seekField(2));
        DelayedAction nested = reader.createSubReader();
        assertTrue(nested.seekField(8));
        assertEquals("eight", parcel.readString());
        assertFalse(reader.seekField(3));
        assertTrue(reader.seekField(4));
        assertEquals(444, parcel.readInt());
        assertFalse(reader.seekField(5));

        parcel.setDataPosition(0);
        reader = new ParcelSectionReader(parcel);
        assertTrue(reader.seekField(1));
        assertEquals(111, parcel.readInt());
        parcel.recycle();
    }
}
