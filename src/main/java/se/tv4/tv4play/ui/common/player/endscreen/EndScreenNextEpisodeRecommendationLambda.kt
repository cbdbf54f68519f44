/*
 * Forwards its nine arguments unchanged, and in order, to EndScreenNextEpisodeRecommendation,
 * adding no behaviour of its own.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable

/**
 * Calls [EndScreenNextEpisodeRecommendation] again with the same arguments.
 */
@Composable
internal fun EndScreenNextEpisodeRecommendationLambda(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int?,
    imageUrl: String?,
    onPlayNextEpisode: (Boolean) -> Unit,
    onClose: () -> Unit,
    onShowCredits: () -> Unit,
) {
    // creditsMessage, nextEpisodeMessage and autoplayMessage are all Int and pass by position, so
    // a reordering would compile and swap them silently.
    EndScreenNextEpisodeRecommendation(
        targetPlatform,
        creditsMessage,
        nextEpisodeMessage,
        autoplayMessage,
        autoplaySeconds,
        imageUrl,
        onPlayNextEpisode,
        onClose,
        onShowCredits,
    )
}
