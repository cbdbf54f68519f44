/*
 * Pairs a Media3 item with an optional position; null means none given.
 */
package se.tv4.nordicplayer.ads

import androidx.media3.common.MediaItem

data class MediaItemWithPosition(
    val mediaItem: MediaItem,
    val position: Long?,
)
