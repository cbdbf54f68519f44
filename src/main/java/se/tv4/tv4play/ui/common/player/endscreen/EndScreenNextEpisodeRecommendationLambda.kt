package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable

/**
 * Calls [EndScreenNextEpisodeRecommendation] again with the same arguments.
 */
@Composable
internal fun EndScreenNextEpisodeRecommendationLambda(
    targetPlatform: TargetPlatform,
    episodeIndex: Int,
    seasonIndex: Int,
    totalEpisodes: Int,
    progress: Int?,
    title: String?,
    onPlayNextEpisode: (Boolean) -> Unit,
    onShowCreditsClick: () -> Unit,
    onUserInteraction: () -> Unit,
) {
    EndScreenNextEpisodeRecommendation(
        targetPlatform,
        episodeIndex,
        seasonIndex,
        totalEpisodes,
        progress,
        title,
        onPlayNextEpisode,
        onShowCreditsClick,
        onUserInteraction,
    )
}
