/*
 * Sends one set of eleven footer arguments, unchanged and in the same order, to one of two
 * autoplay button composables chosen by switchIndex.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.FocusItemList
import se.tv4.tv4play.ui.common.player.endscreen.tv.AutoplayButtons

/**
 * Draws one of two autoplay button rows: the phone buttons (switchIndex 0) or the TV buttons.
 */
@Suppress("LongParameterList")
@Composable
internal fun FooterAutoplayButtonsComposable(
    modifier: Modifier,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplaySeconds: Int,
    seeCreditsButton: FocusRequester,
    playNextEpisodeButton: FocusRequester,
    focusItemList: FocusItemList,
    hasCredits: Boolean,
    isAutoplay: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
    switchIndex: Int,
) {
    // Only 0 selects RecommendationFooterAutoplayButtons. Every other value, such as 1 or -1,
    // selects AutoplayButtons, so no index is rejected.
    when (switchIndex) {
        // Both branches pass their arguments by position. Swapping two values of the same type,
        // such as creditsMessage and nextEpisodeMessage, or the two FocusRequesters, would still
        // compile but mix up text or focus.
        0 -> RecommendationFooterAutoplayButtons(
            modifier,
            creditsMessage,
            nextEpisodeMessage,
            autoplaySeconds,
            seeCreditsButton,
            playNextEpisodeButton,
            focusItemList,
            hasCredits,
            isAutoplay,
            onShowCreditsClick,
            onPlayNextEpisode,
        )
        else -> AutoplayButtons(
            modifier,
            creditsMessage,
            nextEpisodeMessage,
            autoplaySeconds,
            seeCreditsButton,
            playNextEpisodeButton,
            focusItemList,
            hasCredits,
            isAutoplay,
            onShowCreditsClick,
            onPlayNextEpisode,
        )
    }
}
