/*
 * Carries epoch start and live-edge times, duration, ended flag and ad breaks.
 */
package se.tv4.nordicplayer.video

data class LiveStreamInfo(
    val startTimeMsEpoch: Long,
    val liveEdgeTimeMsEpoch: Long,
    val durationMs: Long,
    val ended: Boolean,
    val adBreaks: List<LiveStreamInfoAdBreak>,
)
