package se.tv4.tv4play.ui.mobile.player.cliplayer

import kotlinx.coroutines.flow.FlowCollector
import se.tv4.nordicplayer.state.SubtitleSize

/** Passes each non-null subtitle size on to [downstream] and drops nulls. */
internal class NotNullSubtitleCollector(
    private val downstream: FlowCollector<SubtitleSize>,
) : FlowCollector<SubtitleSize?> {
    override suspend fun emit(value: SubtitleSize?) {
        if (value != null) {
            downstream.emit(value)
        }
    }
}
