/*
 * Draws the countdown overlay toward recommended titles, which holds only a Footer anchored at the
 * bottom start. The Footer gets hasCredits false and no autoPlayFormat, and its hasNextEpisode
 * mirrors autoPlayCountDown. countdownSeconds is a non-null Int, so the Footer always receives a
 * seconds value. The episode-recommendation screen can pass null for that value instead.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import se.tv4.tv4play.ui.common.player.endscreen.creditsOverlayModifier

@Composable
internal fun ProgramRecommendationCountdown(
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    autoPlayCountDown: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
) {
    // This uses the same creditsOverlayModifier with the same flag as the episode-recommendation
    // overlay.
    Box(modifier = creditsOverlayModifier(autoPlayCountDown)) {
        // Aligning the Column to BottomStart keeps the Footer and its 36 dp padding at the lower
        // edge of the screen.
        Column(modifier = Modifier.align(Alignment.BottomStart)) {
            // Callbacks are passed under Footer's names. onOpenRecommendedTitles receives the
            // Boolean that Footer passes to onPlayNextEpisode. No thumbnailUrl is passed here.
            Footer(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 36.dp,
                        bottom = 36.dp,
                        end = 36.dp,
                    ),
                creditsMessage = creditsMessage,
                nextEpisodeMessage = titlesMessage,
                autoplayMessage = countdownMessage,
                autoplaySeconds = countdownSeconds,
                autoPlayFormat = null,
                imageUrl = null,
                hasCredits = false,
                hasNextEpisode = autoPlayCountDown,
                onShowCredits = onShowCreditsClick,
                onPlayNextEpisode = onOpenRecommendedTitles,
            )
        }
    }
}
