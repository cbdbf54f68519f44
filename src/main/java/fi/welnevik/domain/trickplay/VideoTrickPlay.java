/*
 * Top-level Gson-mapped holder that ties a uuid string to its list of tile sets. Equality compares
 * the uuid and then walks every nested set, tile and image element by element. hashCode hashes the
 * same whole tree, so its cost grows with the number of tiles and images.
 */
package fi.welnevik.domain.trickplay;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class VideoTrickPlay {

    @Nullable
    @SerializedName("tileSets")
    private List<TrickPlayTileSet> tileSets;

    @Nullable
    @SerializedName("uuid")
    private String uuid;

    /** {@inheritDoc}*/
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoTrickPlay that = (VideoTrickPlay) o;
        // Either field may be null, and two nulls count as equal.
        return Objects.equals(uuid, that.uuid) && Objects.equals(tileSets, that.tileSets);
    }

    @Nullable
    public List<TrickPlayTileSet> getTileSets() {
        return tileSets;
    }

    @Nullable
    public String getUuid() {
        return uuid;
    }

    /** {@inheritDoc}*/
    @Override
    public int hashCode() {
        return Objects.hash(uuid, tileSets);
    }

    public void setTileSets(@Nullable List<TrickPlayTileSet> tileSets) {
        this.tileSets = tileSets;
    }

    public void setUuid(@Nullable String uuid) {
        this.uuid = uuid;
    }
}
