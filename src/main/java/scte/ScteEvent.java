package scte;

import androidx.annotation.Nullable;

/** One SCTE-35 splice information section: its command and, when it carries one, its segmentation descriptor. */
public class ScteEvent {
    public int spliceCommandType;
    /** 90 kHz ticks added to the command's times. */
    public long ptsAdjustment;
    @Nullable public SegmentationDescriptor segmentationDescriptor;

    /** A segmentation_descriptor: which segment (programme, break, …) starts or ends, and how long it lasts. */
    public static class SegmentationDescriptor {
        public long eventId;
        public boolean cancelled;
        /** segmentation_type_id (0x01 content identification, 0x34 provider placement opportunity start, …). */
        public int typeId;
        /** In 90 kHz ticks; -1 when the descriptor gives none. */
        public long durationTicks = -1;
        public int segmentNumber;
        public int segmentsExpected;

        @Override
        public String toString() {
            return "SegmentationDescriptor{eventId=" + eventId + ", cancelled=" + cancelled + ", typeId=" + typeId
                    + ", durationTicks=" + durationTicks + ", segment " + segmentNumber + "/" + segmentsExpected + "}";
        }
    }

    @Override
    public String toString() {
        return "ScteEvent{command=" + spliceCommandType + ", ptsAdjustment=" + ptsAdjustment
                + ", segmentation=" + segmentationDescriptor + "}";
    }
}
