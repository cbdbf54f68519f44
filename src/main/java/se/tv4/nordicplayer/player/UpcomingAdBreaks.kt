package se.tv4.nordicplayer.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

import se.tv4.nordicplayer.ads.AdsProvider
import se.tv4.nordicplayer.ads.AdsProviderType
import se.tv4.nordicplayer.ads.UpcomingAdBreak

/**
 * Returns a [Flow] of the upcoming ad breaks of the current [AdsProvider].
 *
 * When a CSAI provider reports no ad breaks, the ad breakpoints of the current video are used
 * instead.
 */
internal fun LocalPlayerImpl.upcomingAdBreaksOf(
    adsProviderFlow: Flow<AdsProvider?>,
): Flow<List<UpcomingAdBreak>> {
    // flatMapLatest drops the previous provider's breaks as soon as a new provider arrives.
    return adsProviderFlow.flatMapLatest { adsProvider ->
        val currentAdsFlow: Flow<List<UpcomingAdBreak>> = adsProvider?.let { provider ->
            provider.upcomingAdBreaks()?.flatMapLatest { adBreaks ->
                if (adBreaks.isEmpty() && provider.type == AdsProviderType.CSAI) {
                    UpcomingAdBreakFlow(
                        currentPlayVideoFlow = currentVideo,
                        localPlayer = this,
                    )
                } else {
                    MutableStateFlow(adBreaks)
                }
            }
        } ?: MutableStateFlow(emptyList<UpcomingAdBreak>())
        currentAdsFlow
    }
}
