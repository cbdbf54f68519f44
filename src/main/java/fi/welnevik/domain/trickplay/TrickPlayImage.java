/*
 * Holds one image entry read by Gson from the JSON keys in the annotations: a time code, a width
 * and height, and optional tile coordinates. Gson writes the private fields directly, and the
 * setters let other code build or adjust instances. equals and hashCode both cover all four
 * fields.
 */
package fi.welnevik.domain.trickplay;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class TrickPlayImage {

    /**
     * May be null, and equals treats two null values as equal through Objects.equals.
     */
    @Nullable
    @SerializedName("coordinates")
    private TileCoordinates coordinates;

    @SerializedName("height")
    private int height;

    @SerializedName("timeCode")
    private int timeCode;

    @SerializedName("width")
    private int width;

    /** {@inheritDoc}*/
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrickPlayImage that = (TrickPlayImage) o;
        return timeCode == that.timeCode &&
            width == that.width &&
            height == that.height &&
            Objects.equals(coordinates, that.coordinates);
    }

    @Nullable
    public TileCoordinates getCoordinates() {
        return coordinates;
    }

    public int getHeight() {
        return height;
    }

    public int getTimeCode() {
        return timeCode;
    }

    public int getWidth() {
        return width;
    }

    /** {@inheritDoc}*/
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so any setter call changes the hash. Change no
        // field while the object sits in a hash-based set or map.
        return Objects.hash(timeCode, width, height, coordinates);
    }

    public void setCoordinates(@Nullable TileCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTimeCode(int timeCode) {
        this.timeCode = timeCode;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
