/*
 * Unit checks for small library helpers: the two CacheFlag bits, the 24-hour lifetime of
 * ExpiringValue, ArrayUtils.isEmpty, the null-body guard of NetworkResponse, and the FlatBuffers
 * layout that SegmentBuilder.createSegment writes. The segment check reads the finished buffer
 * back through a local Table subclass that locates the table and its vtable by hand, so it
 * verifies the field slots independently of any generated reader.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import org.junit.Test;

import java.nio.ByteBuffer;

public class LibraryTest {

    @Test
    public void cacheFlagBitsForbidReadingAndStoringSeparately() {
        // Bit 1 forbids reading from cache and bit 2 forbids storing; 3 sets both, and 0 allows
        // both.
        assertTrue(CacheFlag.isCacheAllowed(0));
        assertTrue(CacheFlag.isStoreAllowed(0));
        assertFalse(CacheFlag.isCacheAllowed(1));
        assertTrue(CacheFlag.isStoreAllowed(1));
        assertTrue(CacheFlag.isCacheAllowed(2));
        assertFalse(CacheFlag.isStoreAllowed(2));
        assertFalse(CacheFlag.isCacheAllowed(3));
        assertFalse(CacheFlag.isStoreAllowed(3));
    }

    @Test
    public void expiringValueExpires24HoursAfterCreation() {
        long before = System.currentTimeMillis();
        ExpiringValue value = new ExpiringValue("v", 7);
        long after = System.currentTimeMillis();

        // The exact creation instant is unknown, so the expiry is bounded by the clock read before
        // and after construction, each plus 86,400,000 ms.
        assertTrue(value.expiresAt >= before + 24 * 3600 * 1000L);
        assertTrue(value.expiresAt <= after + 24 * 3600 * 1000L);
    }

    @Test
    public void arrayIsEmptyWhenNullOrWithoutItems() {
        assertTrue(ArrayUtils.isEmpty(null));
        assertTrue(ArrayUtils.isEmpty(new Object[0]));
        assertFalse(ArrayUtils.isEmpty(new Object[]{"a"}));
    }

    @Test
    public void networkResponseRefusesNullBody() {
        // A null body must be refused with IllegalArgumentException at construction.
        assertThrows(IllegalArgumentException.class, () -> new NetworkResponse(null, 200, null));
    }

    /** Reads a segment table by its slots. */
    private static class Segment extends Table {
        /**
         * The buffer position holds an offset to the root table; adding it gives bb_pos. The
         * table's first int is a signed offset back to its vtable, whose first short is the vtable
         * size in bytes.
         */
        Segment(ByteBuffer buffer) {
            bb = buffer;
            bb_pos = buffer.getInt(buffer.position()) + buffer.position();
            vtable_start = bb_pos - bb.getInt(bb_pos);
            vtable_size = bb.getShort(vtable_start);
        }

        long slotLong(int slot) {
            // Vtable entries start at byte 4, after the vtable-size and table-size shorts, two
            // bytes per field, so slot 0 is at 4 and slot 1 at 6; __offset returns 0 for an absent
            // field.
            return bb.getLong(bb_pos + __offset(4 + 2 * slot));
        }

        int flags() {
            // Byte 8 of the vtable is slot 2, the third field passed to createSegment.
            return bb.getInt(bb_pos + __offset(8));
        }

        String name() {
            // Slot 3 holds an offset to a length-prefixed string, which __string follows and
            // decodes as UTF-8.
            return __string(bb_pos + __offset(10));
        }
    }

    @Test
    public void segmentTableReadsBackFromTheFinishedBuffer() {
        FlatBufferBuilder builder = new FlatBufferBuilder(64);
        int name = builder.createString("segment-1");
        // The string is built before the table because FlatBuffers forbids building one object
        // while a table is open; its offset goes in as the fourth field.
        builder.finish(SegmentBuilder.createSegment(builder, 1000L, 2000L, 3, name));

        // dataBuffer is positioned at the start of the finished data, where the root offset lies.
        Segment segment = new Segment(builder.dataBuffer());
        assertEquals(1000L, segment.slotLong(0));
        assertEquals(2000L, segment.slotLong(1));
        assertEquals(3, segment.flags());
        assertEquals("segment-1", segment.name());
    }
}
