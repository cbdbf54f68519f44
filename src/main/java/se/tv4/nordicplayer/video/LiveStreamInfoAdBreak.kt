/*
 * Gives each ad break's start and end in both epoch and stream milliseconds.
 */
package se.tv4.nordicplayer.video

data class LiveStreamInfoAdBreak(
    val adStartTimeMsEpoch: Long,
    val adStartTimeMsStream: Long,
    val adEndTimeMsEpoch: Long,
    val adEndTimeMsStream: Long,
)
