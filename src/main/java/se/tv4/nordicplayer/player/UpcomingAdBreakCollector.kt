/*
 * Turns each emitted video into the list of its ad break positions and passes that list
 * downstream.
 */
package se.tv4.nordicplayer.player

import kotlinx.coroutines.flow.FlowCollector

import se.tv4.nordicplayer.ads.UpcomingAdBreak
import se.tv4.nordicplayer.video.MediaBreakpointType
import se.tv4.nordicplayer.video.PlayVideo

internal class UpcomingAdBreakCollector(
    private val collector: FlowCollector<List<UpcomingAdBreak>>,
    private val localPlayer: LocalPlayerImpl,
) : FlowCollector<PlayVideo?> {
    override suspend fun emit(value: PlayVideo?) {
        // A null video or a missing playback gives an empty list, without the leading break at 0.
        val breaks = value?.videoPlayback?.let {
            // The list always starts with a break at 0, so AD breakpoints at 60000 and 300000 give
            // 0, 60000 and 300000.
            listOf(UpcomingAdBreak(position = 0L, ad = null)) +
                    it.mediaBreakpoints.mapNotNull { breakpoint ->
                        if (breakpoint.type == MediaBreakpointType.AD) {
                            UpcomingAdBreak(position = breakpoint.startTimeMs, ad = null)
                        } else {
                            null
                        }
                    }
        } ?: emptyList()
        collector.emit(breaks)
    }
}
