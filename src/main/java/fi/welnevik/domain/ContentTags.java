/*
 * Lists content tags that Gson converts to and from their hyphenated JSON strings.
 */
package fi.welnevik.domain;

import com.google.gson.annotations.SerializedName;

public enum ContentTags {

    @SerializedName("live")
    LIVE,
    @SerializedName("tv-program")
    TV_PROGRAM,
    @SerializedName("news")
    NEWS,
    @SerializedName("constant-live")
    CONSTANT_LIVE,
    @SerializedName("constant-live-now")
    CONSTANT_LIVE_NOW,
    @SerializedName("no-next-episode")
    NO_NEXT_EPISODE,
    @SerializedName("has-related")
    HAS_RELATED,
    @SerializedName("channel-dai-supported")
    CHANNEL_DAI_SUPPORTED,
    @SerializedName("no-next-recommendations")
    NO_NEXT_RECOMMENDATIONS,
    /**
     * The JSON string differs from the constant name. Gson matches on the annotation, so only
     * changing that string alters the JSON.
     */
    @SerializedName("channel-always-avod")
    CHANNEL_ALWAYS_IN_AVOD,

}
