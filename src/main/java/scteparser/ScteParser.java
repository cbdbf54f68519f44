/*
 * Walks a splice_info_section with the private Bits reader, filling a ScteEvent with the PTS
 * adjustment, the command type and the first usable segmentation descriptor. Input that is too
 * short or has the wrong table id returns an empty event, and an encrypted section returns right
 * after the command type. Bits gives zeros past the end instead of throwing, so the bounds checks
 * here keep short input from yielding a descriptor.
 */
package scteparser;

import scte.ScteEvent;

/** Reads a binary SCTE-35 splice_info_section (as a DASH event stream or an emsg box carries it). */
public class ScteParser {
    private static final int TABLE_ID = 0xFC;
    private static final int SEGMENTATION_DESCRIPTOR = 0x02;
    private static final int SPLICE_NULL = 0x00;
    private static final int TIME_SIGNAL = 0x06;

    /** The event the bytes hold; an empty event (no segmentation) for bytes that are no splice section. */
    public ScteEvent parse(byte[] data) {
        ScteEvent event = new ScteEvent();
        // 14 bytes is exactly the fixed header through splice_command_type (32 + 40 + 32 + 8 = 112
        // bits), so these reads stay inside the buffer.
        if (data == null || data.length < 14 || (data[0] & 0xFF) != TABLE_ID) {
            return event;
        }
        Bits bits = new Bits(data);
        bits.skip(8 + 1 + 1 + 2 + 12 + 8);          // table id, indicators, section length, protocol version
        boolean encrypted = bits.read(1) == 1;
        bits.skip(6);
        event.ptsAdjustment = bits.read(33);
        bits.skip(8 + 12);                          // cw_index, tier
        int commandLength = (int) bits.read(12);
        event.spliceCommandType = (int) bits.read(8);
        if (encrypted) {
            return event;
        }
        // 0xFFF means no length is given: splice_null has no body, a time_signal is 5 bytes when
        // the top bit of its next byte is set and 1 otherwise, and any other command can't be
        // sized, so parsing stops.
        if (commandLength == 0xFFF) {
            if (event.spliceCommandType == SPLICE_NULL) {
                commandLength = 0;
            } else if (event.spliceCommandType == TIME_SIGNAL) {
                commandLength = bits.bytePosition() < data.length && (data[bits.bytePosition()] & 0x80) != 0 ? 5 : 1;
            } else {
                return event;
            }
        }
        bits.skip(commandLength * 8);
        if (!bits.has(16)) {
            return event;
        }
        // The loop length counts bytes after its own 16-bit field; e.g. position 20 with length 17
        // gives loopEnd 20 + 2 + 17 = 39.
        int loopEnd = bits.bytePosition() + 2 + (int) bits.read(16);
        while (bits.bytePosition() + 2 <= Math.min(loopEnd, data.length)) {
            int tag = (int) bits.read(8);
            int length = (int) bits.read(8);
            int next = bits.bytePosition() + length;
            if (next > data.length) {
                break;
            }
            // Only the first segmentation descriptor of at least 9 bytes is read; seekByte(next)
            // below then lands on the next tag, however many bits readSegmentation consumed.
            if (tag == SEGMENTATION_DESCRIPTOR && event.segmentationDescriptor == null && length >= 9) {
                event.segmentationDescriptor = readSegmentation(bits);
            }
            bits.seekByte(next);
        }
        return event;
    }

    private static ScteEvent.SegmentationDescriptor readSegmentation(Bits bits) {
        ScteEvent.SegmentationDescriptor descriptor = new ScteEvent.SegmentationDescriptor();
        bits.skip(32);                              // identifier "CUEI"
        descriptor.eventId = bits.read(32);
        descriptor.cancelled = bits.read(1) == 1;
        bits.skip(7);
        if (descriptor.cancelled) {
            return descriptor;
        }
        boolean programSegmentation = bits.read(1) == 1;
        boolean hasDuration = bits.read(1) == 1;
        bits.skip(6);                               // delivery restrictions
        if (!programSegmentation) {
            // Each component takes 48 bits: an 8-bit tag, 7 reserved bits and a 33-bit PTS offset.
            int components = (int) bits.read(8);
            bits.skip(components * 48);
        }
        if (hasDuration) {
            descriptor.durationTicks = bits.read(40);
        }
        bits.skip(8);                               // upid type
        int upidLength = (int) bits.read(8);
        bits.skip(upidLength * 8);
        descriptor.typeId = (int) bits.read(8);
        descriptor.segmentNumber = (int) bits.read(8);
        descriptor.segmentsExpected = (int) bits.read(8);
        return descriptor;
    }

    /** Reads big-endian bit fields; past the end it reads zeros. */
    private static final class Bits {
        private final byte[] data;
        private int position;

        Bits(byte[] data) {
            this.data = data;
        }

        /**
         * Bits are taken most significant first; e.g. over {0xA5}, read(4) gives 0b1010 = 10, then
         * read(4) gives 5.
         */
        long read(int count) {
            long value = 0;
            for (int i = 0; i < count; i++, position++) {
                int index = position >> 3;
                int bit = index < data.length ? (data[index] >> (7 - (position & 7))) & 1 : 0;
                value = (value << 1) | bit;
            }
            return value;
        }

        void skip(int count) {
            position += count;
        }

        boolean has(int count) {
            return position + count <= data.length * 8;
        }

        int bytePosition() {
            // A partly read byte counts as consumed: position 9 gives byte 2.
            return (position + 7) >> 3;
        }

        void seekByte(int index) {
            position = index * 8;
        }
    }
}
