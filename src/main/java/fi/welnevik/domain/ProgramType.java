/*
 * Program kinds read from JSON through Gson's @SerializedName names. toString returns the same
 * lowercase names as those annotations. toAdobeString returns a second set of labels: SPORT and
 * TRAILER keep the same text, while the other five constants map to different words.
 */
package fi.welnevik.domain;

import com.google.gson.annotations.SerializedName;

public enum ProgramType {
    @SerializedName("series")SERIES,
    @SerializedName("sport") SPORT,
    @SerializedName("movie")MOVIE,
    @SerializedName("channel")CHANNEL,
    @SerializedName("episode")EPISODE,
    @SerializedName("clip")CLIP,
    @SerializedName("trailer")TRAILER;

    /**
     * Each of the seven constants has its own case, so "undefined" is returned only for a constant
     * with no case.
     */
    public String toAdobeString() {
        switch (this) {
            case SERIES:
                return "sarja";
            case MOVIE:
                return "elokuva";
            case SPORT:
                return "sport";
            case EPISODE:
                return "jakso";
            case CLIP:
                return "klippi";
            case CHANNEL:
                return "kanava";
            case TRAILER:
                return "trailer";
            default:
                return "undefined";
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case SERIES:
                return "series";
            case MOVIE:
                return "movie";
            case SPORT:
                return "sport";
            case EPISODE:
                return "episode";
            case CLIP:
                return "clip";
            case CHANNEL:
                return "channel";
            case TRAILER:
                return "trailer";
            default:
                return "undefined";
        }
    }
}
