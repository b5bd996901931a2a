/*
 * Reads and writes parcel data as sections, each starting with an int size and an int field id.
 * When writing, beginField puts a zero size and the id in the header, then patches the earlier
 * section's size once the next field begins. When reading, seekField walks the headers from
 * position toward end, and createSubReader makes a reader bounded by the current section. The
 * three caches are passed on to each sub-reader.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

public final class ParcelSectionReader extends DelayedAction {
    public final Parcel parcel;
    public final int start;
    public final String prefix;
    public final int end;
    /**
     * Maps each written field id to the parcel offset of its header, so its size can be patched
     * later.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public int position;
    public int lastKey = -1;
    public int currentKey = -1;

    public ParcelSectionReader(Parcel parcel) {
        // The root reader covers from the parcel's current data position to its data size, with
        // fresh caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(), new ArrayMap(), new ArrayMap());
    }

    public ParcelSectionReader(Parcel parcel, int start, int end, String prefix, ArrayMap firstCache, ArrayMap secondCache, ArrayMap thirdCache) {
        super(firstCache, secondCache, thirdCache);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.prefix = prefix;
    }

    @Override // app.parcel.DelayedAction
    public final ParcelSectionReader createSubReader() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int childEnd = this.position;
        // After seekField, position is the end of the matched section, so the child spans that
        // section's body. If position is still start, the child runs to this reader's end.
        if (childEnd == this.start) {
            childEnd = this.end;
        }
        return new ParcelSectionReader(parcel, dataPosition, childEnd, this.prefix + "  ", firstCache, secondCache, this.thirdCache);
    }

    @Override // app.parcel.DelayedAction
    public final boolean seekField(int fieldId) {
        // Walks the length-prefixed sections until the requested id is found
        while (this.position < this.end) {
            int key = this.currentKey;
            if (key == fieldId) {
                return true;
            }
            // It gives up when the current key's decimal string sorts after that of the requested
            // id.
            if (String.valueOf(key).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            int sectionStart = this.position;
            Parcel parcel = this.parcel;
            parcel.setDataPosition(sectionStart);
            // The header size is counted from the header's start, so adding it to position lands
            // on the next header. Afterwards, the parcel is left just past this header, at the
            // section body.
            int sectionSize = parcel.readInt();
            this.currentKey = parcel.readInt();
            this.position = sectionSize + this.position;
        }
        // This final check covers a match found on the last section before end.
        return this.currentKey == fieldId;
    }

    @Override // app.parcel.DelayedAction
    public final void beginField(int fieldId) {
        int previousKey = this.lastKey;
        SparseIntArray offsets = this.offsets;
        Parcel parcel = this.parcel;
        if (previousKey >= 0) {
            // Patch the size of the previous section now that its end is known
            int headerStart = offsets.get(previousKey);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(headerStart);
            // For a header at offset 100 and a data position of 140, 40 is written at 100, which
            // includes the 8-byte header.
            parcel.writeInt(dataPosition - headerStart);
            parcel.setDataPosition(dataPosition);
        }
        this.lastKey = fieldId;
        // A zero size is written as a placeholder, which the next beginField call overwrites.
        offsets.put(fieldId, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }
}
