package se.tv4.nordicplayer.ads.velnodex

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType

/**
 * A VelnoDex ad event told in IMA's event types, with the ad's params as extra data for analytics.
 */
data class YoAdEvent(
    val adEventType: AdEventType,
    val extraAdEventParams: Map<String, String>?,
)
