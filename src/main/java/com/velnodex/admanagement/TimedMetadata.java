/*
 * Holds one timed metadata item read from a stream, tied to the playhead at which it was seen.
 * Each item has a place in a numbered sequence and a start, middle or end position within a
 * segment. parse checks the raw tag strings and returns null on any bad field; otherwise it builds
 * an instance whose offset is in milliseconds. Instances sort by playhead; matches compares the
 * tag fields only, while equals also includes the playhead.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.util.YoLog;

import java.util.HashMap;
import java.util.Map;

public final class TimedMetadata implements Comparable
{
    public final String content;
    /**
     * The parsed offset value times 1000, rounded.
     */
    public final long offset;
    public final int count;
    public final int index;
    public final long playhead;
    /**
     * Wall-clock time of construction; equals, hashCode and matches ignore it, so two readings of
     * the same tag at the same playhead stay equal.
     */
    public final long createdTime;
    public final TypeWithinSegment segmentType;

    public TimedMetadata(String content, int seqIndex, int seqCount, TypeWithinSegment type, long offset, long playhead)
    {
        super();

        this.content = stripMarker(content);
        this.offset = offset;
        this.count = seqCount;
        this.index = seqIndex;
        this.playhead = playhead;
        this.createdTime = System.currentTimeMillis();
        this.segmentType = type;

        YoLog.trace(16, toString());
    }

    /**
     * Each tag string may begin with the marker that stripMarker removes. The type key must be
     * "S", "M" or "E", and yseq must be two colon-separated numbers, e.g. "2:5" gives index 2 and
     * count 5.
     */
    public static TimedMetadata parse(long playhead, String payload, String seqData, String typeData, String offsetData)
    {
        TimedMetadata timedMeta;

        TypeWithinSegment type = TypeWithinSegment.fromKey(stripMarker(typeData));

        if (type == null)
        {
            YoLog.error("Failed to interpret ytyp");
            timedMeta = null;
        }
        else
        {
            String[] seqTokens = stripMarker(seqData).split(":");

            if (seqTokens.length != 2)
            {
                YoLog.error("Failed to interpret yseq");
                timedMeta = null;
            }
            else
            {
                int seqIndex = 0;

                try
                {
                    seqIndex = Integer.parseInt(seqTokens[0]);
                }
                catch (Exception e)
                {
                    // Not a number
                }

                int seqCount = 0;

                try
                {
                    seqCount = Integer.parseInt(seqTokens[1]);
                }
                catch (Exception e)
                {
                    // Not a number
                }

                // A token that is not a number stays 0, so "x:5" and "0:5" are both rejected here.
                if ((seqIndex == 0) || (seqCount == 0))
                {
                    YoLog.error("Failed to interpret yseq");
                    timedMeta = null;
                }
                else
                {
                    String truncatedOffset = stripMarker(offsetData);

                    Float offset = null;

                    try
                    {
                        offset = Float.parseFloat(truncatedOffset);
                    }
                    catch (Exception e)
                    {
                        // Not a number
                    }

                    final int MILLI_IN_UNIT = 1000;
                    // An unreadable offset becomes 0 rather than failing: "1.5" gives 1500 and
                    // "abc" gives 0.
                    int msOffset = offset != null ? Math.round(offset * MILLI_IN_UNIT) : 0;

                    // Checked last, so a negative playhead rejects an otherwise valid tag.
                    if (playhead < 0)
                    {
                        YoLog.warn("Invalid playhead provided:" + playhead);
                        timedMeta = null;
                    }
                    else
                    {
                        timedMeta = new TimedMetadata(payload, seqIndex, seqCount, type, msOffset, playhead);
                    }
                }
            }
        }
        return timedMeta;
    }

    /**
     * Removes one leading 0x03 character if present; an empty string comes back unchanged, and a
     * null argument throws NullPointerException.
     */
    public static String stripMarker(String taggedData)
    {
        char sotMarker = (char) 0x03;
        char firstChar;

        if ((taggedData.length() > 0) && ((firstChar = taggedData.charAt(0)) == sotMarker))
        {
            return taggedData.substring(1);
        }
        else
        {
            return taggedData;
        }
    }

    /**
     * Unlike equals, this ignores playhead, so the same tag seen at two playheads matches.
     */
    public final boolean matches(TimedMetadata rhs)
    {
        return  (rhs != null) &&
                (this.content.equals(rhs.content)) &&
                (this.index == rhs.index) &&
                (this.count == rhs.count) &&
                (this.segmentType == rhs.segmentType) &&
                (this.offset == rhs.offset);
    }

    @Override
    public int compareTo(Object object) {
        TimedMetadata other = (TimedMetadata) object;
        // Orders by playhead only, so two items at the same playhead compare as 0 even when equals
        // is false.
        return Double.compare(playhead, other.playhead);
    }

    public final boolean isSegmentStart()
    {
        // A segment starts only at the first part of a START sequence, e.g. "1:3" with type S.
        int PRESENTED_INDEX = 1;
        return (segmentType == TypeWithinSegment.START) && (index == PRESENTED_INDEX);
    }

    public final boolean isSegmentEnd()
    {
        // A segment ends only at the last part of an END sequence, e.g. "3:3" with type E; "2:3"
        // does not end it.
        return segmentType == TypeWithinSegment.END && (index == count);
    }

    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        if(this == o)
        {
            return true;
        }
        if(TimedMetadata.class != o.getClass())
        {
            return false;
        }
        TimedMetadata other = (TimedMetadata) o;
        if(this.content == null)
        {
            if (other.content != null)
            {
                return false;
            }
        }
        else
        {
            if (!this.content.equals(other.content))
            {
                return false;
            }
        }
        if(this.offset != other.offset)
        {
            return false;
        }
        if(this.count != other.count)
        {
            return false;
        }
        if(this.index != other.index)
        {
            return false;
        }
        if(this.playhead != other.playhead)
        {
            return false;
        }
        if(this.segmentType != other.segmentType)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects give equal hashes.
        final int prime = 31;
        int result = 1262;
        result = prime * result + ((content == null)? 0 : content.hashCode());
        result = prime * result + (int) (offset ^ (offset >>> 32));
        result = prime * prime * result + count;
        result = prime * result + index;
        result = prime * result + (int) (playhead ^ (playhead >>> 32));
        result = result * prime + ((segmentType == null) ? 0 : segmentType.hashCode());

        return result;
    }

    @Override
    public String toString()
    {

        return "Metadata [ @" + playhead + " / " + content +
               " / " + index + ":" + count + " / " + segmentType + ":" + offset + " ]";
    }

    /**
     * Position of a tag within a segment; the order values rank START 0, MID 1 and END 2 for
     * isAfter.
     */
    public enum TypeWithinSegment
    {
        END("E", 2),
        MID("M", 1),
        START("S", 0);

        private final String mKey;
        private final int mOrder;
        private static final Map<String, TypeWithinSegment> KEY_MAP = new HashMap<>();

        static
        {
            for (TypeWithinSegment type : values())
            {
                KEY_MAP.put(type.mKey, type);
            }
        }

        TypeWithinSegment(String key, int order)
        {
            mKey = key;
            mOrder = order;
        }

        public static TypeWithinSegment fromKey(String key)
        {
            return KEY_MAP.get(key);
        }

        /**
         * True only when both this and type are MID.
         */
        public final boolean isMidWith(TypeWithinSegment type)
        {
            return (type != null) && (mOrder == MID.mOrder) && (type.mOrder == MID.mOrder);
        }

        public final boolean isAfter(TypeWithinSegment type)
        {
            // A null type counts as earlier, so any position is after it; e.g. END.isAfter(START)
            // is true and START.isAfter(START) is false.
            return (type == null) || (mOrder > type.mOrder);
        }
    }

}
