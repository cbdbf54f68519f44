package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import se.tv4.tv4play.ui.common.player.endscreen.mobile.NextEpisodeRecommendation
import se.tv4.tv4play.ui.common.player.endscreen.tv.recommendationContent
import se.tv4.tv4play.ui.common.theme.NordicTheme

@Composable
fun EndScreenNextEpisodeRecommendation(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int?,
    imageUrl: String?,
    onPlayNextEpisode: (Boolean) -> Unit,
    onClose: (() -> Unit)?,
    onShowCredits: () -> Unit,
) {
    // Held above NordicTheme so the flag survives recomposition in both branches. It only ever
    // changes from false to true here.
    var isShowOnSeenShowing by remember { mutableStateOf(false) }

    NordicTheme(targetPlatform) {
        // Keyed on onShowCredits, so the lambda is rebuilt only when that callback changes.
        // onShowCredits runs before the flag is set.
        val onShowCreditsClick = remember(onShowCredits) {
            {
                onShowCredits()
                isShowOnSeenShowing = true
            }
        }
        if (targetPlatform == TargetPlatform.TV) {
            recommendationContent(
                creditsMessage,
                nextEpisodeMessage,
                autoplayMessage,
                autoplaySeconds,
                imageUrl,
                isShowOnSeenShowing,
                onShowCreditsClick,
                onPlayNextEpisode,
            )
        } else {
            // On mobile the close header gets onClose, or a no-op when it is null. The TV branch has
            // no close header.
            NextEpisodeRecommendation(
                targetPlatform,
                creditsMessage,
                nextEpisodeMessage,
                autoplayMessage,
                autoplaySeconds,
                imageUrl,
                isShowOnSeenShowing,
                onShowCreditsClick,
                onPlayNextEpisode,
                onClose ?: {},
            )
        }
    }
}
