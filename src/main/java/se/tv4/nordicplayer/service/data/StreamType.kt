package se.tv4.nordicplayer.service.data

/** The playbackItem "type" of a play response. */
enum class StreamType {
    DASH,
    HLS,
}
