/*
 * Forwards eight arguments unchanged to EndScreenRecommendationFooterManualActions; unlike the
 * autoplay variants, it takes only the credits and next-episode messages.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Calls [EndScreenRecommendationFooterManualActions] again with the same arguments. It carries no
 * autoplay message or seconds.
 */
@Composable
internal fun EndScreenRecommendationFooterManualLambda(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    creditsVisible: Boolean,
    nextEpisodeVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onNextEpisodeClick: (Boolean) -> Unit,
    modifier: Modifier,
) {
    // onNextEpisodeClick still takes a Boolean, the same type as onPlayNextEpisode in the other
    // footers, and is handed over as is.
    EndScreenRecommendationFooterManualActions(
        targetPlatform,
        creditsMessage,
        nextEpisodeMessage,
        creditsVisible,
        nextEpisodeVisible,
        onShowCreditsClick,
        onNextEpisodeClick,
        modifier,
    )
}
