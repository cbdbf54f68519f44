package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable

@Composable
internal fun FullScreenPlayerFragment.OpenEpisodesComposable(onClose: () -> Unit) {
    val viewModel = playerEpisodesViewModel
    val programName = arguments?.getString("tv4playandroid.app").orEmpty()
    // The header is hidden here. A chosen episode is loaded into the same view model the selector
    // reads.
    EpisodeSelector(
        showHeader = false,
        viewModel = viewModel,
        programName = programName,
        trackingManager = trackingManager,
        onEpisodeSelected = { evidenceId: String -> playerEpisodesViewModel.loadAsset(evidenceId) },
        onDismiss = onClose,
    )
}
