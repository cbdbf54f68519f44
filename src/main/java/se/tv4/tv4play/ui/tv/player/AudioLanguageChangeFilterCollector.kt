package se.tv4.tv4play.ui.tv.player

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on the player's audio language once it is known; null (no language yet) is dropped.
 */
internal class AudioLanguageChangeFilterCollector(private val collector: FlowCollector<String>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value != null) collector.emit(value)
    }
}
