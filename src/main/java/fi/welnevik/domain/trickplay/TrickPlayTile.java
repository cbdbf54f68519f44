/*
 * Describes one tile as Gson reads it: a file name, a start and end time code, and the list of
 * image entries it holds. All four fields feed equals and hashCode, so two parses of the same JSON
 * compare equal. The setters change fields freely, with no checks between them.
 */
package fi.welnevik.domain.trickplay;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class TrickPlayTile {

    @Nullable
    @SerializedName("fileName")
    private String fileName;

    /**
     * Compared with Objects.equals, which for lists checks the size and then each element in order
     * through TrickPlayImage.equals. Null matches only null.
     */
    @Nullable
    @SerializedName("images")
    private List<TrickPlayImage> images;

    /**
     * No check ties this value to timeCodeStart, so any pair of values is stored as given.
     */
    @SerializedName("timeCodeEnd")
    private int timeCodeEnd;

    @SerializedName("timeCodeStart")
    private int timeCodeStart;

    /** {@inheritDoc}*/
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrickPlayTile that = (TrickPlayTile) o;
        return timeCodeStart == that.timeCodeStart &&
            timeCodeEnd == that.timeCodeEnd &&
            Objects.equals(fileName, that.fileName) &&
            Objects.equals(images, that.images);
    }

    @Nullable
    public String getFileName() {
        return fileName;
    }

    @Nullable
    public List<TrickPlayImage> getImages() {
        return images;
    }

    public int getTimeCodeEnd() {
        return timeCodeEnd;
    }

    public int getTimeCodeStart() {
        return timeCodeStart;
    }

    /** {@inheritDoc}*/
    @Override
    public int hashCode() {
        return Objects.hash(timeCodeStart, timeCodeEnd, fileName, images);
    }

    public void setFileName(@Nullable String fileName) {
        this.fileName = fileName;
    }

    public void setImages(@Nullable List<TrickPlayImage> images) {
        this.images = images;
    }

    public void setTimeCodeEnd(int timeCodeEnd) {
        this.timeCodeEnd = timeCodeEnd;
    }

    public void setTimeCodeStart(int timeCodeStart) {
        this.timeCodeStart = timeCodeStart;
    }
}
