/*
 * Pairs Pulse's per-video ad metadata with the bumpers for its ad breaks.
 */
package se.tv4.nordicplayer.video.ads

data class PulseAdsMetadata(
    val videoMetadata: PulseAdsVideoMetadata,
    val adBreakBumpers: AdBreakBumpers,
)
