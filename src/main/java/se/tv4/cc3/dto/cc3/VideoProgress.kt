/*
 * Playback progress and duration in milliseconds, with the remaining time and the played fraction.
 */
package se.tv4.cc3.dto.cc3

data class VideoProgress(
    val progressMs: Long,
    val durationMs: Long,
    val isLiveVideo: Boolean = false,
    val isMovingWindow: Boolean = false
) {
    val offsetMs: Long
        get() = durationMs - progressMs
    /**
     * 500 of 2000 ms gives 0.25; a zero duration gives NaN or Infinity.
     */
    val relativeProgress: Float
        get() = progressMs.toFloat() / durationMs.toFloat()
}
