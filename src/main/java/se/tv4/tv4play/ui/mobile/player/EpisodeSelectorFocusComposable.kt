/*
 * Captures the two focus requesters, the episodes view model and the compact flag, then forwards
 * them unchanged to SeasonTabs on composition, so that call can be stored as a @Composable () ->
 * Unit.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel

class EpisodeSelectorFocusComposable(
    private val seasonsFocusRequester: FocusRequester,
    private val episodesFocusRequester: FocusRequester,
    private val viewModel: PlayerEpisodesViewModel,
    private val isCompact: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SeasonTabs(
            seasonsFocusRequester,
            episodesFocusRequester,
            viewModel,
            isCompact,
        )
    }
}
