package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

/** The play response's "trackingData"; each provider's part may be missing. */
data class TrackingData(
    @SerializedName("youbora")
    val youboraTrackingData: YouboraTrackingData?,
    @SerializedName("nielsen")
    val nielsenTrackingData: NielsenTrackingData?,
    @SerializedName("pulse")
    val pulseTrackingData: PulseTrackingData?,
    @SerializedName("kilkaya")
    val kilkayaTrackingData: KilkayaTrackingData?,
)
