package se.tv4.nordicplayer.ads.ima

import se.tv4.nordicplayer.ads.PauseAd

/** What happened to a shown pause ad (loaded, not found, clicked, closed). */
data class PauseAdEvent(
    val type: PauseAdEventType,
    val pauseAd: PauseAd,
)
