/*
 * Builds the TV next-episode overlay: a Box styled by creditsOverlayModifier wraps Footer, which
 * is pinned to the bottom-start corner with 36 dp padding on every side. The single autoplay flag
 * drives both the overlay styling and whether Footer treats a next episode as available.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import se.tv4.tv4play.ui.common.player.endscreen.creditsOverlayModifier

/**
 * The messages, countdown seconds and image pass through to Footer under the same names.
 * Footer's autoPlayFormat is always null and hasCredits always true.
 */
@Composable
fun recommendationContent(
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int?,
    imageUrl: String?,
    autoplay: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit
) {
    // autoplay reaches Footer as hasNextEpisode. When autoplay is false, Footer therefore also
    // draws the 50 dp image next to its actions.
    Box(
        modifier = creditsOverlayModifier(autoplay),
        content = {
            Footer(
                creditsMessage = creditsMessage,
                nextEpisodeMessage = nextEpisodeMessage,
                autoplayMessage = autoplayMessage,
                autoplaySeconds = autoplaySeconds,
                autoPlayFormat = null,
                hasCredits = true,
                hasNextEpisode = autoplay,
                imageUrl = imageUrl,
                onShowCredits = onShowCreditsClick,
                onPlayNextEpisode = onPlayNextEpisode,
                modifier =  Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .padding(all = 36.dp)
            )
        },
        contentAlignment = Alignment.TopStart
    )
}
