/*
 * Turns a nullable String StateFlow into a Flow<String>; each collect subscribes to the source and
 * hands its values to AudioLanguageFilterCollector, which forwards to the downstream collector.
 */
package se.tv4.tv4play.ui.tv.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

internal class AudioLanguageFilterFlow(private val source: StateFlow<String?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(
            AudioLanguageFilterCollector(
                collector = collector,
            ),
        )
    }
}
