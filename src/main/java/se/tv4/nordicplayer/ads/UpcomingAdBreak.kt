package se.tv4.nordicplayer.ads

/**
 * An ad break ahead in the stream: its position, its ad once known, and its length when known.
 */
data class UpcomingAdBreak(
    val position: Long,
    val ad: Ad?,
    val duration: Long? = null,
)
