package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun EndScreenRecommendationFooterActions(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int?,
    autoPlayFormat: String?,
    creditsVisible: Boolean,
    nextEpisodeVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A non-null countdown selects the autoplay footer and is smart-cast to Int for it. Null
    // selects the manual footer, which takes neither the countdown text nor its format.
    if (autoplaySeconds != null) {
        EndScreenRecommendationFooterAutoplayActions(
            targetPlatform,
            creditsMessage,
            nextEpisodeMessage,
            autoplayMessage,
            autoplaySeconds,
            autoPlayFormat,
            creditsVisible,
            nextEpisodeVisible,
            onShowCreditsClick,
            onPlayNextEpisode,
            modifier,
        )
    } else {
        EndScreenRecommendationFooterManualActions(
            targetPlatform,
            creditsMessage,
            nextEpisodeMessage,
            creditsVisible,
            nextEpisodeVisible,
            onShowCreditsClick,
            onPlayNextEpisode,
            modifier,
        )
    }
}
