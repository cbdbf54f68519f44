/*
 * Holds the normal and large variants of a label, parcelled through LabelSet$$Parcelable.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class LabelSet {

    public Label normal;

    public Label large;

    public LabelSet() {
    }

    public Label getLarge() {
        return large;
    }

    public Label getNormal() {
        return normal;
    }

}
