package se.tv4.tv4play.ui.tv.player

import kotlinx.coroutines.flow.FlowCollector
import se.tv4.nordicplayer.state.SubtitleSize

/**
 * Passes on only the values that are subtitle sizes; null and anything else is dropped.
 */
internal class SubtitleSizeCollector(
    private val collector: FlowCollector<SubtitleSize>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is SubtitleSize) {
            collector.emit(value)
        }
    }
}
