/*
 * Forwards every argument, in the same order, to EndScreenFooterButtons and adds no state or logic
 * of its own. The footer's focus order and button visibility therefore come entirely from the
 * indexes, focus requesters and flags the caller supplies.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.FocusItemList

/**
 * Recomposes the end screen footer with the credits and next episode buttons.
 */
@Composable
internal fun FooterManualActionsContent(
    creditsIndex: Int,
    nextEpisodeIndex: Int,
    seeCreditsButton: FocusRequester,
    playNextEpisodeButton: FocusRequester,
    focusItemList: FocusItemList,
    isCreditsVisible: Boolean,
    hasNextEpisode: Boolean,
    onShowCreditsClick: () -> Unit,
    onNextEpisodeClick: (Boolean) -> Unit,
    modifier: Modifier,
) {
    // Order matters here: the two indexes share a type, and so do the two focus requesters, so
    // swapping either pair would still compile.
    EndScreenFooterButtons(
        creditsIndex,
        nextEpisodeIndex,
        seeCreditsButton,
        playNextEpisodeButton,
        focusItemList,
        isCreditsVisible,
        hasNextEpisode,
        onShowCreditsClick,
        onNextEpisodeClick,
        modifier,
    )
}
