/*
 * Holds one tracking record that is sent as the Gson request body, where each SerializedName fixes
 * the JSON key whatever the Kotlin property is called. Only platform and event type lack defaults;
 * with the default Gson used by the Wire client, a null duration or position is left out of the
 * JSON.
 */
package se.tv4.nordicplayer.analytics.wire

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming the fields that Gson reads through
 * reflection.
 */
@Keep
public data class WireTrackingData(
    @SerializedName("sequenceNumber") val sequenceNumber: Int = 0,
    @SerializedName("sessionId") val sessionId: String = "",
    @SerializedName("os") val deviceSystem: String = "android",
    @SerializedName("platform") val videoPlatform: WireVideoPlatform,
    @SerializedName("player") val playerId: String = "",
    @SerializedName("videoId") val videoId: String = "",
    @SerializedName("videoIdType") val videoType: String = "",
    @SerializedName("service") val service: String = "",
    @SerializedName("duration") val duration: Long? = null,
    @SerializedName("position") val position: Long? = null,
    @SerializedName("live") val isLive: Boolean = false,
    @SerializedName("offline") val isOffline: Boolean = false,
    @SerializedName("eventType") val eventType: WireEventType,
    @SerializedName("deviceId") val deviceId: String = "",
    @SerializedName("entityType") val entityType: String = ""
)
