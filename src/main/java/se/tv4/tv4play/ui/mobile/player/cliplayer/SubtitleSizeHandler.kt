/*
 * Logs each subtitle size it receives at debug level, then stores it as the preferred subtitle
 * size in the fragment's configuration provider.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import kotlinx.coroutines.flow.FlowCollector
import se.tv4.nordicplayer.state.SubtitleSize
import timber.log.Timber

internal class SubtitleSizeHandler(
    private val fragment: ClipPlayerFragment,
) : FlowCollector<SubtitleSize> {
    override suspend fun emit(value: SubtitleSize) {
        Timber.d("Preferred subtitle size updated: $value")
        fragment.playerConfigurationProvider.setPreferredSubtitleSize(value)
    }
}
