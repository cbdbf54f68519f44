/*
 * Plain label model passed between Android components through Parceler; all its fields are public
 * and Label$$Parcelable reads them directly. equals and hashCode cover the same eight fields, so
 * two labels with equal content compare equal and hash alike.
 */
package fi.welnevik.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.parceler.Parcel;

@Parcel
public class Label {

    public String text;

    public String textColor;

    public String color;

    public LabelPosition position;

    public Image icon;

    /**
     * Starts as DEFAULT with the no-argument constructor, but a parcel read can leave it null,
     * which getTag covers.
     */
    public LabelTag tag = LabelTag.DEFAULT;

    public int internalLogo;


    /**
     * Flag for internal use in the app.
     */
    public boolean internal = false;


    public Label() {

    }

    public LabelPosition getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getColor() {
        return color;
    }

    public Image getIcon() {
        return icon;
    }

    public LabelTag getTag() {
        // Treats a null tag as DEFAULT, so callers never get null here.
        return (tag == null) ? LabelTag.DEFAULT : tag;
    }

    public int getInternalLogo() {
        return internalLogo;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public enum LabelTag {
        /**
         * Gson maps the annotated lowercase JSON value to this constant.
         */
        @SerializedName("hayu")
        HAYU,
        DEFAULT,
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Label label = (Label) o;
        return internalLogo == label.internalLogo &&
                internal == label.internal &&
                Objects.equals(text, label.text) &&
                Objects.equals(textColor, label.textColor) &&
                Objects.equals(color, label.color) &&
                position == label.position &&
                Objects.equals(icon, label.icon) &&
                tag == label.tag;
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, textColor, color, position, icon, tag, internalLogo, internal);
    }
}
