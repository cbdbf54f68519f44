/*
 * Callback for the end-screen count down that either writes the remaining seconds into the title
 * or reacts when the count down ends; both paths look up the next clip in the player view model's
 * pushed content.
 */
package se.tv4.tv4play.ui.tv.player.endscreen

import fi.welnevik.R
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.widgets.view.fadeOut

// action 0 receives the remaining seconds, any other value receives the count down state.
class TvNextClipStateCallback(
    private val fragment: TvNextClipFragment,
    private val action: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (action) {
            0 -> {
                // The cast throws if a caller of action 0 passes anything other than an Int or
                // null.
                val seconds = value as Int?
                val model = fragment.playerViewModel
                // getOrNull gives null when the index is outside the list, say index 3 of 3 clips,
                // which leaves the title unchanged.
                val clip = model.pushNextContent?.clips?.getOrNull(model.nextContentIndex())
                if (clip != null) {
                    fragment.binding!!.title.text =
                        fragment.getString(R.string.player__endscreen__heading, clip.title, seconds)
                }
            }
            else -> {
                // Only ABORTED and FINISHED act. Any other state, or null, is ignored.
                when (value as TvCountDownViewModel.CountDownState?) {
                    TvCountDownViewModel.CountDownState.ABORTED -> fragment.binding!!.title.fadeOut()
                    // Starts the next clip tagged with the SEQUENCE auto-play type; if there is no
                    // such clip, nothing plays.
                    TvCountDownViewModel.CountDownState.FINISHED -> {
                        val model = fragment.playerViewModel
                        val clip = model.pushNextContent?.clips?.getOrNull(model.nextContentIndex())
                        if (clip != null) {
                            fragment.playerViewModel
                                .startPlayback(clip.id, autoPlayType = AutoPlayType.SEQUENCE)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }
}
