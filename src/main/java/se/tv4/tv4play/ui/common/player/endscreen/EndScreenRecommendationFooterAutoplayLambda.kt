/*
 * Forwards eleven arguments unchanged to EndScreenRecommendationFooterAutoplayActions;
 * autoplaySeconds is a non-null Int here, so a caller must already have a countdown length before
 * it can use this variant.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Calls [EndScreenRecommendationFooterAutoplayActions] again with the same arguments. Here
 * autoplaySeconds is non-null, unlike in the other footer lambdas.
 */
@Composable
internal fun EndScreenRecommendationFooterAutoplayLambda(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int,
    autoPlayFormat: String?,
    creditsVisible: Boolean,
    nextEpisodeVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
    modifier: Modifier,
) {
    // The four Int values and both Boolean flags pass by position; swapping creditsVisible and
    // nextEpisodeVisible in either list would compile and give each flag to the other's parameter.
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
}
