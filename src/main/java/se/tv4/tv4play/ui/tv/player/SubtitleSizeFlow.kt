/*
 * Adapts any StateFlow into a Flow<SubtitleSize>; SubtitleSizeCollector receives every source
 * value and forwards results to the downstream collector.
 */
package se.tv4.tv4play.ui.tv.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.state.SubtitleSize

/**
 * Emits the non-null subtitle sizes mapped from the source flow.
 */
internal class SubtitleSizeFlow(private val source: StateFlow<*>) : Flow<SubtitleSize> {
    /**
     * StateFlow collection never completes on its own, so this suspends until the collecting
     * coroutine is cancelled.
     */
    override suspend fun collect(collector: FlowCollector<SubtitleSize>) {
        source.collect(
            SubtitleSizeCollector(
                collector = collector,
            ),
        )
    }
}
