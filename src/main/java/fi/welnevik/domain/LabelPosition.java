/*
 * Where a label sits; Gson maps the hyphenated JSON names to the corner constants.
 */
package fi.welnevik.domain;

import com.google.gson.annotations.SerializedName;

public enum LabelPosition {
    CENTER,
    NULL,
    @SerializedName("top-left")TOP_LEFT,
    @SerializedName("top-right")TOP_RIGHT,
    @SerializedName("bottom-left")BOTTOM_LEFT,
    @SerializedName("bottom-right")BOTTOM_RIGHT,
}
