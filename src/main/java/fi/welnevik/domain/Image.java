package fi.welnevik.domain;

import org.parceler.Parcel;

/**
 * One image of a content item: its url and its size in pixels. ImageList sorts and picks these by width.
 */
@Parcel
public class Image {

    public String url;

    public int width;

    public int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
