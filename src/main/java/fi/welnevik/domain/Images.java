/*
 * Holds the portrait and landscape image lists for Parceler field access. Both start as empty
 * lists but can be set to null, as Images$$Parcelable read does for a size of -1.
 */
package fi.welnevik.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.parceler.Parcel;

@Parcel
public class Images {
    public List<Image> portrait = new ArrayList<>();

    public List<Image> landscape = new ArrayList<>();

    /**
     * @return List of portrait images
     */
    public List<Image> getPortrait() {
        return portrait;
    }

    /**
     * @return List of landscape images
     */
    public List<Image> getLandscape() {
        return landscape;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Images images = (Images) o;
        // Lists compare element by element in order, so the same images in a different order are
        // not equal.
        return Objects.equals(portrait, images.portrait) &&
                Objects.equals(landscape, images.landscape);
    }

    @Override
    public int hashCode() {
        return Objects.hash(portrait, landscape);
    }
}
