package se.tv4.tv4play.ui.tv.player

import se.tv4.tv4play.domain.model.content.channel.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits whether each list from the source flow is non-empty.
class TvPlayerActivityPlayerFlowMap(
    private val source: Flow<List<Channel>>
) : Flow<Boolean> {
    /**
     * Each collect re-collects the source. Repeated lists with the same emptiness are emitted
     * again, not filtered.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { list ->
            collector.emit(list.isNotEmpty())
        }
    }
}
