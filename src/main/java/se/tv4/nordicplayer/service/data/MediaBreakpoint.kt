package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

/** One entry of the play response's "items": a numeric breakpoint type and its times in seconds. */
data class MediaBreakpoint(
    @SerializedName("type")
    val type: Int,
    @SerializedName("startTime")
    val startTimeS: Double,
    @SerializedName("endTime")
    val endTimeS: Double,
)
