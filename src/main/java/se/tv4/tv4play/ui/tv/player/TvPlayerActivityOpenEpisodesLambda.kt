package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.Composable
import se.tv4.tv4play.ui.mobile.player.EpisodeSelector

class TvPlayerActivityOpenEpisodesLambda(
    private val activity: TvPlayerActivity,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke() {
        val episodesViewModel = activity.playerEpisodesViewModel

        // A missing tracking page name extra becomes an empty string, not null. This screen always
        // asks to reopen the previous dialog.
        EpisodeSelector(
            viewModel = episodesViewModel,
            reopenPreviousDialog = true,
            pageName = activity.intent.getStringExtra("se.tv4.tv4play.trackingPageName").orEmpty(),
            trackingManager = activity.trackingManager,
            eventHandler = PlayerEventHandler(activity),
            onDismissDialogFragment = onDismiss,
        )
    }
}
