/*
 * Renders the mobile next-episode end screen as a full-size box, with the header and its close
 * action at the top start and the footer with artwork and actions at the bottom start. Every
 * argument except onClose goes unchanged to the footer.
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

@Composable
fun NextEpisodeRecommendation(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int?,
    imageUrl: String?,
    creditsShowing: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
    onClose: () -> Unit,
) {
    // The outer box's modifier comes from creditsOverlayModifier and depends on creditsShowing,
    // the same flag the footer uses to hide its artwork.
    val modifier = creditsOverlayModifier(creditsShowing)

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        MobileEndScreenRecommendationHeader(onClose)

        // Padding comes after fillMaxWidth and align, so the 16dp sides and 32dp vertical inset
        // sit inside the full-width footer.
        NextEpisodeRecommendationFooter(
            Modifier
                .fillMaxWidth()
                .align(Alignment.BottomStart)
                .padding(horizontal = 16.dp, vertical = 32.dp),
            targetPlatform,
            creditsMessage,
            nextEpisodeMessage,
            autoplayMessage,
            autoplaySeconds,
            imageUrl,
            creditsShowing,
            onShowCreditsClick,
            onPlayNextEpisode,
        )
    }
}
