/*
 * Describes a failed load of one asset as an immutable value.
 */
package se.tv4.nordicplayer.video

/**
 * Only assetId and the nullable errorType must be passed; streamingLocations defaults to an empty
 * list rather than null.
 */
data class VideoLoadErrorDetails(
    val assetId: String,
    val errorType: ErrorType?,
    val errorCode: String? = null,
    val message: String? = null,
    val title: String? = null,
    val labelText: String? = null,
    val backgroundImageBlurHash: String? = null,
    val countdown: Long? = null,
    val isLive: Boolean = false,
    val streamingLocations: List<StreamingLocation> = emptyList(),
    val playUrl: String? = null,
)
