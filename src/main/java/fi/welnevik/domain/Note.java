/*
 * Simple parcelable pair of image and title strings, parcelled by Note$$Parcelable.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class Note {

    public String image;

    public String title;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

}
