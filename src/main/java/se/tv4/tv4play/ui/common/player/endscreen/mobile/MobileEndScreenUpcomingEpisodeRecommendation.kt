/*
 * Builds the mobile end-screen overlay that recommends the upcoming episode by stacking a close
 * header and a bottom footer in one Box, passing every message, countdown and callback through to
 * the footer unchanged.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import se.tv4.tv4play.ui.common.player.endscreen.MobileEndScreenRecommendationHeader
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import se.tv4.tv4play.ui.common.player.endscreen.creditsOverlayModifier

/**
 * The Int message parameters and countdownSeconds are not read here and are only forwarded in
 * order to the footer.
 */
@Composable
fun UpcomingEpisodeRecommendation(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    title: String?,
    subtitle: String?,
    upcomingEpisodeDescription: String,
    hasCredits: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
    onClose: () -> Unit,
) {
    // The Box's modifier comes from hasCredits, and TopStart is the default place for any child
    // that does not set its own alignment.
    Box(
        modifier = creditsOverlayModifier(hasCredits),
        contentAlignment = Alignment.TopStart,
    ) {
        // The header sets no alignment of its own, so it sits at the top-left corner and receives
        // onClose.
        MobileEndScreenRecommendationHeader(onClose)

        // The footer's own align overrides the Box's TopStart and pins it full-width to the bottom
        // edge, with 16dp of horizontal and 32dp of vertical padding.
        UpcomingEpisodeRecommendationFooter(
            Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp, vertical = 32.dp),
            targetPlatform,
            creditsMessage,
            titlesMessage,
            countdownMessage,
            countdownSeconds,
            title,
            subtitle,
            upcomingEpisodeDescription,
            hasCredits,
            onShowCreditsClick,
            onOpenRecommendedTitles,
        )
    }
}
