/*
 * Carries a live stream's current playback time and seekable window as a cast message; any omitted
 * number defaults to zero and any omitted flag to false.
 */
package fi.welnevik.cast

data class LiveProgressMessage(
    private val type: String?,
    val currentTime: Double = 0.0,
    val liveSeekableRange: LiveSeekableRange = LiveSeekableRange(0.0, 0.0, false, false)
) : CastMessage {
    override fun getType() = type
    data class LiveSeekableRange(
        val start: Double = 0.0,
        val end: Double = 0.0,
        val isMovingWindow: Boolean = false,
        val isLiveDone: Boolean = false
    )
}
