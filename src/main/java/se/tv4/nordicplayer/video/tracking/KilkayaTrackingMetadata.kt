/*
 * Bundles a video's title, page and thumbnail URLs, type, section and live flag for tracking.
 */
package se.tv4.nordicplayer.video.tracking

data class KilkayaTrackingMetadata(
    val videoTitle: String,
    val videoUrl: String,
    val videoType: String,
    val videoSection: String,
    val thumbnailUrl: String,
    val isLive: Boolean
)
