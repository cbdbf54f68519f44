package se.tv4.nordicplayer.state

enum class PlaybackState {
    UNINITIALISED,
    BUFFERING,
    PLAYING,
    FINISHED,
    CLOSED;

    /** Video frames are on screen while buffering or playing. */
    val isRenderable: Boolean
        get() = this == BUFFERING || this == PLAYING
}
