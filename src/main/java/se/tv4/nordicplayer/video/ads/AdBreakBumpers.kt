/*
 * Holds the ad-break start and end bumper URLs, plus an optional end-of-prerolls bumper.
 */
package se.tv4.nordicplayer.video.ads

data class AdBreakBumpers(
    val adBreakStartBumperUrl: String,
    val adBreakEndBumperUrl: String,
    val endOfPrerollsBumperUrl: String?,
)
