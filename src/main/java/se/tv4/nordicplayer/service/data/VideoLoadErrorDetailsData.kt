/*
 * Holds load-error details from JSON; the key active_streams fills streamingLocations, a list of
 * StreamingLocationData entries.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

/**
 * countdown and isLive are primitive types, so they hold a number or a boolean rather than null,
 * while the string fields may be null.
 */
data class VideoLoadErrorDetailsData(
    @SerializedName("startTime")
    val startTime: String?,
    @SerializedName("countdown")
    val countdown: Long,
    @SerializedName("title")
    val title: String?,
    @SerializedName("expireDateTime")
    val expireDateTime: String?,
    @SerializedName("isLive")
    val isLive: Boolean,
    @SerializedName("active_streams")
    val streamingLocations: List<StreamingLocationData>
)
