/*
 * Describes one playback quality choice: a name with either a bitrate ceiling or a list of index
 * values, tagged by its type.
 */
package fi.welnevik.domain;

import com.google.common.primitives.Ints;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class QualityOption {
    public static final int NO_LIMIT = Integer.MAX_VALUE;

    public String name;

    public Type type;

    public int maxBitrate;

    public List<Integer> index;

    public QualityOption() {

    }

    /**
     * Converts through Guava Ints.toArray, which needs a non-null list with no null elements.
     */
    public int[] getIndex() {
        return Ints.toArray(index);
    }

    public int getMaxBitrate() {
        // A bitrate of zero or below means no limit; for example 0 gives Integer.MAX_VALUE, while
        // 3000 is returned as is.
        return maxBitrate > 0 ? maxBitrate : NO_LIMIT;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public QualityOption(String name, Type type, int maxBitrate) {
        this.name = name;
        this.type = type;
        this.maxBitrate = maxBitrate;
    }

    /**
     * A list of indices sets the type to INDEX and leaves maxBitrate at 0, so getMaxBitrate
     * reports no limit.
     */
    public QualityOption(String name, List<Integer> index) {
        this.name = name;
        this.type = Type.INDEX;
        this.index = index;
    }

    public enum Type {
        @SerializedName("auto")
        AUTO,
        @SerializedName("single")
        SINGLE_STREAM,
        @SerializedName("index")
        INDEX,
    }
}
