/*
 * Gson-mapped seekable window of a live stream, with start and end times in seconds plus
 * moving-window and finished flags.
 */
package se.tv4.cc3.dto.cc3

import com.google.gson.annotations.SerializedName

data class LiveSeekableRange(
    @SerializedName("start") val start: Double,
    @SerializedName("end") val end: Double,
    @SerializedName("isMovingWindow") val isMovingWindow: Boolean,
    @SerializedName("isLiveDone") val isLiveDone: Boolean
)
