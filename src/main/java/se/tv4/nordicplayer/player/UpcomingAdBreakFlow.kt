/*
 * A cold flow that, on each collection, collects the current-video state and emits one ad break
 * list per video value.
 */
package se.tv4.nordicplayer.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

import se.tv4.nordicplayer.ads.UpcomingAdBreak
import se.tv4.nordicplayer.video.PlayVideo

internal class UpcomingAdBreakFlow constructor(
    private val currentPlayVideoFlow: StateFlow<PlayVideo?>,
    private val localPlayer: LocalPlayerImpl,
) : Flow<List<UpcomingAdBreak>> {
    override suspend fun collect(collector: FlowCollector<List<UpcomingAdBreak>>) {
        // Collecting a StateFlow never completes, so this only ends through cancellation.
        currentPlayVideoFlow.collect(UpcomingAdBreakCollector(collector, localPlayer))
    }
}
