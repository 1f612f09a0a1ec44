/*
 * Writes a four-field FlatBuffers table for a segment: start and end times as longs in slots 0 and
 * 1, flags as an int in slot 2, and a name offset in slot 3.
 */
package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class SegmentBuilder extends Table {
  public static void addStartTime(FlatBufferBuilder builder, long startTime) { builder.addLong(0, startTime, 0L); }
  public static void addEndTime(FlatBufferBuilder builder, long endTime) { builder.addLong(1, endTime, 0L); }
  public static void addFlags(FlatBufferBuilder builder, int flags) { builder.addInt(2, flags, 0); }
  public static void addNameOffset(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(3, nameOffset, 0); }
  public static int endSegment(FlatBufferBuilder builder) {
    return builder.endObject();
  }

    public static int createSegment(
            FlatBufferBuilder builder,
            long startTime,
            long endTime,
            int flags,
            int nameOffset) {
        // The name string must already be built and its offset passed in, because FlatBuffers does
        // not allow nested object construction. The longs are added before the four-byte fields to
        // limit padding, and values equal to 0 match the defaults, so they are omitted unless the
        // builder forces defaults.
        builder.startObject(4);
        addEndTime(builder, endTime);
        addStartTime(builder, startTime);
        addNameOffset(builder, nameOffset);
        addFlags(builder, flags);
        return endSegment(builder);
    }
}
