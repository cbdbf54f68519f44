package se.tv4.cc3.dto.cc3

import se.tv4.nordicplayer.video.LiveStreamVariant

/**
 * What a cast load is made of.
 */
data class MediaCastOptions(
    val assetId: String,
    val accessToken: String?,
    val refreshToken: String?,
    val startTimeS: Double?,
    val usedLiveStreamVariant: LiveStreamVariant?,
    val initialAdImmunityS: Double?,
    val gdprConsentString: String?,
    val shouldAutoPlay: Boolean,
    val preferredAudio: String?,
    val preferredSubtitle: String?
)
