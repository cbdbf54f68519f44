/*
 * Two values that Gson maps to and from the lowercase strings given in SerializedName.
 */
package fi.welnevik.domain;

import com.google.gson.annotations.SerializedName;

public enum SubType {
    @SerializedName("continuous")
    CONTINUOUS,
    @SerializedName("season")
    SEASON;
}
