/*
 * Holds two pass-through composables for the end-screen footer, and neither adds any logic. One
 * forwards to EndScreenRecommendationFooterActions with a nullable autoplaySeconds. The other
 * forwards to the TV Footer, which takes modifier first and an imageUrl in place of
 * targetPlatform.
 */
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
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int?,
    autoPlayFormat: String?,
    creditsVisible: Boolean,
    nextEpisodeVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
    modifier: Modifier,
) {
    // A null autoplaySeconds is passed through as is, so any handling of it happens in the callee.
    EndScreenRecommendationFooterActions(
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

/**
 * Calls the TV [Footer] again with the same arguments, in Footer's order.
 */
@Composable
internal fun EndScreenRecommendationTvFooterLambda(
    modifier: Modifier,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int?,
    autoPlayFormat: String?,
    imageUrl: String?,
    hasCredits: Boolean,
    hasNextEpisode: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
) {
    // Modifier leads here, unlike in the other footer lambda, and hasCredits and hasNextEpisode
    // are positional Booleans, so their order must match Footer's.
    Footer(
        modifier,
        creditsMessage,
        nextEpisodeMessage,
        autoplayMessage,
        autoplaySeconds,
        autoPlayFormat,
        imageUrl,
        hasCredits,
        hasNextEpisode,
        onShowCreditsClick,
        onPlayNextEpisode,
    )
}
