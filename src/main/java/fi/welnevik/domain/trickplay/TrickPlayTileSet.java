/*
 * Groups tiles that share one image width and screenshot interval, as read by Gson from JSON.
 * LOWEST_QUALITY_COMPARATOR sorts the set with the shortest interval first and, among equal
 * intervals, the one with the narrowest images. equals and hashCode cover both numbers and the
 * tile list.
 */
package fi.welnevik.domain.trickplay;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class TrickPlayTileSet {

    /**
     * Sorts ascending. With intervals of 5 and 10, the 5-second set comes first. With equal
     * intervals of 10 and widths of 160 and 320, the 160 set comes first. Integer.compare avoids
     * the overflow that subtracting the values could cause.
     */
    public static final Comparator<TrickPlayTileSet> LOWEST_QUALITY_COMPARATOR = (a, b) -> {
        // orders by screenshot interval, then by image width
        return a.getScreenShotIntervalSeconds() == b.getScreenShotIntervalSeconds() ?
            Integer.compare(a.getImageWidth(), b.getImageWidth()) :
            Integer.compare(a.getScreenShotIntervalSeconds(), b.getScreenShotIntervalSeconds());
    };

    @SerializedName("imageWidth")
    private int imageWidth;

    @SerializedName("screenShotIntervalSeconds")
    private int screenShotIntervalSeconds;

    /**
     * Nullable, so a caller must check for null before iterating.
     */
    @Nullable
    @SerializedName("tiles")
    private List<TrickPlayTile> tiles;

    /** {@inheritDoc}*/
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrickPlayTileSet that = (TrickPlayTileSet) o;
        return imageWidth == that.imageWidth &&
            screenShotIntervalSeconds == that.screenShotIntervalSeconds &&
            Objects.equals(tiles, that.tiles);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getScreenShotIntervalSeconds() {
        return screenShotIntervalSeconds;
    }

    @Nullable
    public List<TrickPlayTile> getTiles() {
        return tiles;
    }

    /** {@inheritDoc}*/
    @Override
    public int hashCode() {
        return Objects.hash(imageWidth, screenShotIntervalSeconds, tiles);
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setScreenShotIntervalSeconds(int screenShotIntervalSeconds) {
        this.screenShotIntervalSeconds = screenShotIntervalSeconds;
    }

    public void setTiles(@Nullable List<TrickPlayTile> tiles) {
        this.tiles = tiles;
    }
}
