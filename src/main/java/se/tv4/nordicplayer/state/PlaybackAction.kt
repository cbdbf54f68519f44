package se.tv4.nordicplayer.state

/**
 * Represents actions that can be performed on the video player.
 *
 * This sealed class encompasses different types of playback control commands
 * that can be sent to the player, from basic operations like seek and pause
 * to live stream operations like seeking to the live position.
 */
sealed class PlaybackAction {
    /**
     * Seek to a specific position in the media content.
     * @property positionMs The target position in milliseconds
     */
    data class SEEK(val positionMs: Long) : PlaybackAction()

    /**
     * Pause playback.
     */
    data object PAUSE : PlaybackAction()

    /**
     * Resume playback.
     */
    data object RESUME : PlaybackAction()

    /**
     * Seek to the live position of a live stream.
     * @property assetId The asset identifier
     * @property positionMs The position to seek to
     * @property sessionId The session identifier
     */
    data class SEEK_TO_LIVE(val assetId: String, val positionMs: Long, val sessionId: String) : PlaybackAction()

    /**
     * Seek to a live stream position.
     * @property assetId The asset identifier
     * @property positionMs The position to seek to
     * @property sessionId The session identifier
     */
    data class LIVE_STREAM_SEEK(val assetId: String, val positionMs: Long, val sessionId: String) : PlaybackAction()

    /**
     * Seek to the beginning of the content.
     * @property assetId The asset identifier
     * @property sessionId The session identifier
     */
    data class SEEK_TO_START(val assetId: String, val sessionId: String) : PlaybackAction()

    /**
     * Action indicating that buffering has completed.
     */
    data object BUFFERING_COMPLETED : PlaybackAction()
}
