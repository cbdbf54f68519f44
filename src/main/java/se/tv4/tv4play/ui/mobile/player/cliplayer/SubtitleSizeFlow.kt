package se.tv4.tv4play.ui.mobile.player.cliplayer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.state.SubtitleSize

// Maps the source values to subtitle sizes, passing on only the non-null ones.
internal class SubtitleSizeFlow(
    private val flow: StateFlow<SubtitleSize?>,
) : Flow<SubtitleSize> {
    /**
     * Collection never completes on its own because a StateFlow does not finish, so it ends only
     * on cancellation.
     */
    override suspend fun collect(collector: FlowCollector<SubtitleSize>) {
        flow.collect(NotNullSubtitleCollector(collector))
    }
}
