/*
 * Data holder for a titled entry with subtitle, image, image list and navigation target.
 */
package fi.welnevik.domain;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class TargetItem {
    public String title;
    public String subtitle;
    public String image;
    public List<Image> images;
    public Target target;
}
