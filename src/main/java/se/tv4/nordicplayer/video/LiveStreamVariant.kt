package se.tv4.nordicplayer.video

/**
 * Which stream of a live asset plays: the live edge, the start-over manifest, the origin stream at a
 * position, or a return to live from the origin stream.
 */
enum class LiveStreamVariant {
    LIVE,
    START,
    ORIGIN,
    BACK_TO_LIVE,
}
