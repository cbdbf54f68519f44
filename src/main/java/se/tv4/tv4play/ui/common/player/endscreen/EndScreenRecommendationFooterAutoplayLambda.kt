package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Calls [EndScreenRecommendationFooterAutoplayActions] again with the same arguments. Here
 * progress is non-null, unlike in the other footer lambdas.
 */
@Composable
internal fun EndScreenRecommendationFooterAutoplayLambda(
    targetPlatform: TargetPlatform,
    episodeIndex: Int,
    seasonIndex: Int,
    totalEpisodes: Int,
    progress: Int,
    title: String?,
    hasCredits: Boolean,
    hasNextEpisode: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
    modifier: Modifier,
) {
    EndScreenRecommendationFooterAutoplayActions(
        targetPlatform,
        episodeIndex,
        seasonIndex,
        totalEpisodes,
        progress,
        title,
        hasCredits,
        hasNextEpisode,
        onShowCreditsClick,
        onPlayNextEpisode,
        modifier,
    )
}
