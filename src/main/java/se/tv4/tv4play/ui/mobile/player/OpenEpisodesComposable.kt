package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable

@Composable
internal fun FullScreenPlayerFragment.OpenEpisodesComposable(onClose: () -> Unit) {
    val viewModel = playerEpisodesViewModel
    val programName = arguments?.getString("tv4playandroid.app").orEmpty()
    // The header is hidden here. A chosen episode starts playing in this player.
    EpisodeSelector(
        expanded = false,
        playerEpisodesViewModel = viewModel,
        trackingPageName = programName,
        trackingManager = trackingManager,
        onEpisodeSelected = EpisodeSelectionHandler(this, 0),
        onClose = onClose,
    )
}
