package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.FocusItemList

/**
 * Recomposes the end screen footer with the credits and next episode buttons.
 */
class FooterManualActionsContent(
    @JvmField val creditsIndex: Int,
    @JvmField val nextEpisodeIndex: Int,
    @JvmField val seeCreditsButton: FocusRequester,
    @JvmField val playNextEpisodeButton: FocusRequester,
    @JvmField val focusItemList: FocusItemList,
    @JvmField val isCreditsVisible: Boolean,
    @JvmField val hasNextEpisode: Boolean,
    @JvmField val onShowCreditsClick: () -> Unit,
    @JvmField val onNextEpisodeClick: (Int) -> Unit,
    @JvmField val modifier: Modifier,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    /**
     * The incoming changed value is ignored; the flags captured at construction are replayed
     * instead, with the low bit set to mark the call as forced so the scope is not skipped.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Arguments keep the callee's parameter order; swapping the two indices or the two focus
        // requesters would still compile, because they share a type.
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
            composer,
            updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
