/*
 * Wire event kinds; Gson writes each under its SerializedName, e.g. sessionStart.
 */
package se.tv4.nordicplayer.analytics.wire

import com.google.gson.annotations.SerializedName

enum class WireEventType {
    @SerializedName("sessionStart")
    SESSION_START,

    @SerializedName("progress")
    PROGRESS,

    @SerializedName("sessionEnd")
    SESSION_END,
}
