package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.tv4play.ui.common.player.endscreen.tv.Footer

/**
 * Calls [EndScreenRecommendationFooterActions] again with the same arguments.
 */
@Composable
internal fun EndScreenRecommendationFooterLambda(
    targetPlatform: TargetPlatform,
    episodeIndex: Int,
    seasonIndex: Int,
    totalEpisodes: Int,
    progress: Int?,
    title: String?,
    hasCredits: Boolean,
    hasNextEpisode: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
    modifier: Modifier,
) {
    EndScreenRecommendationFooterActions(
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

/**
 * Calls the TV [Footer] again with the same arguments, in Footer's order.
 */
@Composable
internal fun EndScreenRecommendationTvFooterLambda(
    modifier: Modifier,
    episodeIndex: Int,
    seasonIndex: Int,
    totalEpisodes: Int,
    progress: Int?,
    title: String?,
    subtitle: String?,
    hasCredits: Boolean,
    hasNextEpisode: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
) {
    Footer(
        modifier,
        episodeIndex,
        seasonIndex,
        totalEpisodes,
        progress,
        title,
        subtitle,
        hasCredits,
        hasNextEpisode,
        onShowCreditsClick,
        onPlayNextEpisode,
    )
}
