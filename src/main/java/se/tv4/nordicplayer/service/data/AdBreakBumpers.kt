/*
 * Gson model of the bumper block: start and end map to required URLs, and prerollEnd maps to an
 * optional one.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

data class AdBreakBumpers(
    @SerializedName("start")
    val adBreakStartBumperUrl: String,

    @SerializedName("end")
    val adBreakEndBumperUrl: String,

    // can be null
    @SerializedName("prerollEnd")
    val endOfPrerollsBumperUrl: String?
)
