package fi.welnevik.domain.trickplay;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/** Where a trick-play image sits in its tile, in pixels from the tile's top left corner. */
public class TileCoordinates {
    @SerializedName("x")
    private int x;
    @SerializedName("y")
    private int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TileCoordinates)) return false;
        TileCoordinates that = (TileCoordinates) o;
        return x == that.x && y == that.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }
}
