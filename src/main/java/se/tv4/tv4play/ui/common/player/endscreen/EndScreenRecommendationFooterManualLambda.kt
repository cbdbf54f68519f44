package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Calls [EndScreenRecommendationFooterManualActions] again with the same arguments. It carries no
 * episode total or progress.
 */
@Composable
internal fun EndScreenRecommendationFooterManualLambda(
    targetPlatform: TargetPlatform,
    episodeIndex: Int,
    seasonIndex: Int,
    hasCredits: Boolean,
    hasNextEpisode: Boolean,
    onShowCreditsClick: () -> Unit,
    onNextEpisodeClick: (Boolean) -> Unit,
    modifier: Modifier,
) {
    EndScreenRecommendationFooterManualActions(
        targetPlatform,
        episodeIndex,
        seasonIndex,
        hasCredits,
        hasNextEpisode,
        onShowCreditsClick,
        onNextEpisodeClick,
        modifier,
    )
}
