/*
 * Holds one playable item's descriptive metadata as an immutable value; only the asset id, the
 * title, the nullable description and the duration in seconds must be passed.
 */
package se.tv4.nordicplayer.video

data class Video(
    val assetId: String,
    val title: String,
    val description: String?,
    val durationS: Double,
    val imageUrl: String? = null,
    val isLive: Boolean = false,
    val type: VideoType = VideoType.DEFAULT,
    val seriesTitle: String? = null,
    val entityType: String = "",
    val episodeNumber: Int? = null,
    val seasonNumber: Int? = null,
    val contentRating: ContentRating? = null,
)
