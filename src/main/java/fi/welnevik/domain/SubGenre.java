/*
 * Data holder for a sub-genre's id and title, parceled through SubGenre$$Parcelable.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class SubGenre {
    public String id;
    public String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
