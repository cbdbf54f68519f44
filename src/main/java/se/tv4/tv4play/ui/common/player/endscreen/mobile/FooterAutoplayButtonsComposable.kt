package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.FocusItemList
import se.tv4.tv4play.ui.common.player.endscreen.tv.AutoplayButtons

/**
 * Draws one of two autoplay button rows from the values captured here. The same constructor values
 * are reused each time Compose runs this lambda again.
 */
@Suppress("LongParameterList")
class FooterAutoplayButtonsComposable(
    val modifier: Modifier,
    val firstInt: Int,
    val secondInt: Int,
    val thirdInt: Int,
    val seeCreditsButton: FocusRequester,
    val playNextEpisodeButton: FocusRequester,
    val focusItemList: FocusItemList,
    val hasCredits: Boolean,
    val isAutoplay: Boolean,
    val onShowCreditsClick: () -> Unit,
    val onPlayNextEpisode: (Boolean) -> Unit,
    val changedFlags: Int,
    val changedFlags2: Int,
    val switchIndex: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * The incoming changed value is ignored. The stored flags are passed on with bit 0 set, while
     * changedFlags2 goes through unchanged.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Only 0 selects the recommendation footer. Every other index, including negative ones,
        // draws AutoplayButtons.
        when(switchIndex) {
            0 -> RecommendationFooterAutoplayButtons(
                firstInt,
                secondInt,
                thirdInt,
                updateChangedFlags(changedFlags or 1),
                updateChangedFlags(changedFlags2),
                composer,
                modifier,
                seeCreditsButton,
                playNextEpisodeButton,
                onShowCreditsClick,
                onPlayNextEpisode,
                focusItemList,
                hasCredits,
                isAutoplay,
            )
            else -> AutoplayButtons(
                firstInt,
                secondInt,
                thirdInt,
                updateChangedFlags(changedFlags or 1),
                updateChangedFlags(changedFlags2),
                composer,
                modifier,
                seeCreditsButton,
                playNextEpisodeButton,
                onShowCreditsClick,
                onPlayNextEpisode,
                focusItemList,
                hasCredits,
                isAutoplay,
            )
        }
    }
}
