/*
 * Holds a video's metadata for each ad system; either field may be null.
 */
package se.tv4.nordicplayer.video.ads

data class AdsMetadata(
    val freeWheelAdsMetadata: FreeWheelAdsMetadata?,
    val pulseAdsMetadata: PulseAdsMetadata?,
)
