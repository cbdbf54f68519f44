package se.tv4.nordicplayer.video.tracking

import org.json.JSONObject

/**
 * The Nielsen objects the play response carries: the content metadata (baseMetadata), the channel
 * info passed on play (playMetadata) and the ad metadata template (adMetadata).
 */
data class NielsenTrackingMetadata(
    val configuration: JSONObject,
    val metadata: JSONObject,
    val sessionData: JSONObject,
)
