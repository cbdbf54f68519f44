/*
 * Pairs the ad now playing with its playback position in ms.
 */
package se.tv4.nordicplayer.ads

data class AdState(
    val ad: Ad,
    val adPositionMs: Long
)
