package se.tv4.nordicplayer.ads.ima

import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType

/**
 * An IMA ad event with the player's content duration and position and the ad's duration at the
 * time it is handled.
 */
data class AdEvent(
    val type: AdEventType,
    val ad: Ad?,
    val contentDurationSeconds: Long?,
    val contentPositionMs: Long?,
    val adDurationMs: Long?,
)
