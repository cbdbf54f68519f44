package se.tv4.nordicplayer.analytics.wire

import com.google.gson.annotations.SerializedName

/**
 * The screen type a Wire session is counted under.
 */
enum class WireVideoPlatform {
    @SerializedName("mobile")
    MOBILE,

    @SerializedName("tablet")
    TABLET,

    @SerializedName("bigscreen")
    BIGSCREEN,
}
