/*
 * Bundles three player actions in one function object, picked by kind. Kinds 0 and 1 put a
 * top-aligned CustomContent into shared state, whose content runs
 * TvPlayerActivityOpenChannelsLambda or TvPlayerActivityOpenEpisodesLambda with a close callback.
 * Kind 2 restarts playback. The private constructor keeps an untyped payload and state. The public
 * constructors fix which pair goes with which kind, so invoke can cast them back.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import se.tv4.nordicplayer.ui.CustomContent
import se.tv4.nordicplayer.ui.CustomContentVideoAlignment
import se.tv4.tv4play.ui.common.player.model.ContentState

class CustomContentLambda private constructor(
    val activity: TvPlayerActivity,
    val payload: Any?,
    val customContentState: MutableState<*>,
    val kind: Int,
) : () -> Unit {

    /**
     * Restart form: it always uses kind 2, with the playable as payload and an int counter as
     * state.
     */
    constructor(playable: ContentState.Playable?, activity: TvPlayerActivity, stateRestart: MutableIntState) :
            this(activity, playable, stateRestart, 2)

    constructor(activity: TvPlayerActivity, closeCustomContent: () -> Unit, customContentState: MutableState<CustomContent?>, kind: Int) :
            this(activity, closeCustomContent as Any?, customContentState, kind)

    override fun invoke() {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val cb = payload as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val state = customContentState as MutableState<CustomContent?>
                state.value = CustomContent({ TvPlayerActivityOpenChannelsLambda(activity, cb)() }, CustomContentVideoAlignment.TOP)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val cb = payload as () -> Unit
                @Suppress("UNCHECKED_CAST")
                val state = customContentState as MutableState<CustomContent?>
                state.value = CustomContent({ TvPlayerActivityOpenEpisodesLambda(activity, cb)() }, CustomContentVideoAlignment.TOP)
            }
            else -> {
                val playable = payload as ContentState.Playable?
                val stateRestart = customContentState as MutableIntState
                // With no playable, playback starts again for the current asset id, keeping the
                // stored start-from-beginning and auto-play settings; a null id does nothing.
                if (playable == null) {
                    activity.playerViewModel.videoAssetId?.let {
                        activity.playerViewModel.startPlayback(it, activity.playerViewModel.startFromBeginning, activity.playerViewModel.autoPlayType)
                    }
                } else {
                    // Otherwise the counter goes up, for example from 3 to 4, so every reader of
                    // it sees a new value and recomposes.
                    stateRestart.intValue++
                }
            }
        }
    }
}
