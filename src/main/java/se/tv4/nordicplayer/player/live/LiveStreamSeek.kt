package se.tv4.nordicplayer.player.live

import se.tv4.nordicplayer.video.LiveStreamVariant

/** A seek in a live stream: to which stream variant, and for ORIGIN to which position. */
data class LiveStreamSeek(
    val variant: LiveStreamVariant,
    val position: Long?,
)
