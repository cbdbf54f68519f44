/*
 * Maps each value, cast to AdState, to whether its ad break's provider is PULSE, so a null
 * anywhere in the chain yields false.
 */
package se.tv4.nordicplayer.ui

import kotlinx.coroutines.flow.FlowCollector
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.ads.AdsProviderName

class PulseAdFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val adsProvider = (value as AdState?)?.ad?.adBreak?.adsProviderName
        collector.emit(adsProvider == AdsProviderName.PULSE)
    }
}
