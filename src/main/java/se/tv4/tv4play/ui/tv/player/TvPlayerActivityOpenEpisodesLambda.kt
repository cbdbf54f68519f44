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

        // A missing tracking page name extra becomes an empty string, not null. On TV the selector
        // always uses its full-size layout; a chosen episode starts playing (PlayerEventHandler 0).
        EpisodeSelector(
            expanded = true,
            playerEpisodesViewModel = episodesViewModel,
            trackingPageName = activity.intent.getStringExtra("se.tv4.tv4play.trackingPageName").orEmpty(),
            trackingManager = activity.trackingManager,
            onEpisodeSelected = PlayerEventHandler(activity, 0),
            onClose = onDismiss,
        )
    }
}
