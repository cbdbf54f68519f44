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
    currentVideoId: Int,
    nextEpisodeId: Int,
    programId: Int,
    autoplayCountdown: Int?,
    title: String?,
    onPlayNextEpisode: (episodeId: Int) -> Unit,
    onShowCredits: (() -> Unit)?,
    onDismiss: () -> Unit = {},
) {
    // Held above NordicTheme so the flag survives recomposition in both branches. It only ever
    // changes from false to true here.
    var isShowOnSeenShowing by remember { mutableStateOf(false) }

    NordicTheme(targetPlatform) {
        if (targetPlatform == TargetPlatform.TV) {
            // Keyed on onDismiss, so the lambda is rebuilt only when that callback changes.
            // onDismiss runs before the flag is set.
            val onShowCreditsClick = remember(onDismiss) {
                {
                    onDismiss()
                    isShowOnSeenShowing = true
                }
            }
            recommendationContent(
                currentVideoId = currentVideoId,
                nextEpisodeId = nextEpisodeId,
                programId = programId,
                autoplayCountdown = autoplayCountdown,
                title = title,
                showOnSeenShowing = isShowOnSeenShowing,
                onShowCreditsClick = onShowCreditsClick,
                onPlayNextEpisode = onPlayNextEpisode,
            )
        } else {
            val onShowCreditsClick = remember(onDismiss) {
                {
                    onDismiss()
                    isShowOnSeenShowing = true
                }
            }
            // On mobile, the child's onDismiss slot receives onShowCredits, or a no-op when it is
            // null. The TV branch never uses onShowCredits.
            NextEpisodeRecommendation(
                platform = targetPlatform,
                currentVideoId = currentVideoId,
                nextEpisodeId = nextEpisodeId,
                programId = programId,
                autoplayCountdown = autoplayCountdown,
                title = title,
                showOnSeenShowing = isShowOnSeenShowing,
                onShowCreditsClick = onShowCreditsClick,
                onPlayNextEpisode = onPlayNextEpisode,
                onDismiss = onShowCredits ?: {},
            )
        }
    }
}
