package se.tv4.nordicplayer.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import se.tv4.nordicplayer.ads.AdsProvider
import se.tv4.nordicplayer.ads.AdsProviderType

/**
 * A cold [Flow] that emits the [AdsProviderType] of each [AdsProvider] from the given [Flow].
 */
internal class AdsProviderTypeFlow(
    private val upStream: Flow<AdsProvider>,
) : Flow<AdsProviderType> {
    override suspend fun collect(collector: FlowCollector<AdsProviderType>) {
        // Each collection collects the upstream afresh; nothing is shared or cached between
        // collectors.
        upStream.collect(object : FlowCollector<AdsProvider> {
            override suspend fun emit(value: AdsProvider) {
                // One type per provider, in upstream order, with repeats passed on unchanged.
                collector.emit(value.type)
            }
        })
    }
}
