/*
 * Wraps a call to EpisodeSelector in an object that is a composable lambda. Its six arguments are
 * captured at construction, so the call can be passed around as a single @Composable () -> Unit,
 * and they are forwarded unchanged and in the same order.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel

class EpisodeSelectorComposable(
    private val expanded: Boolean,
    private val viewModel: PlayerEpisodesViewModel,
    private val trackingPageName: String,
    private val trackingManager: TrackingManager,
    private val onEpisodeSelected: (Episode) -> Unit,
    private val onClose: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        EpisodeSelector(
            expanded,
            viewModel,
            trackingPageName,
            trackingManager,
            onEpisodeSelected,
            onClose,
        )
    }
}
