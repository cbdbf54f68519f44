/*
 * Turns a StateFlow of the current PlayVideo into a Flow of that video's media breakpoints,
 * emitting once for each value the StateFlow delivers and never completing by itself.
 */
package se.tv4.nordicplayer.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.video.MediaBreakpoint
import se.tv4.nordicplayer.video.PlayVideo

class ActivePointOfInterestFlow(
    private val source: StateFlow<PlayVideo?>,
) : Flow<List<MediaBreakpoint>> {

    override suspend fun collect(collector: FlowCollector<List<MediaBreakpoint>>) {
        source.collect { playVideo ->
            collector.emit(playVideo?.videoPlayback?.mediaBreakpoints.orEmpty())
        }
    }
}
