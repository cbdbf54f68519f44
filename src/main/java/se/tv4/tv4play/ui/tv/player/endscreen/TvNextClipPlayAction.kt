/*
 * Callable handed to end-screen UI that starts the given clip by its id; it reads the count down
 * and player view models from the fragment on every call, so it keeps no state beyond the clip and
 * the action value.
 */
package se.tv4.tv4play.ui.tv.player.endscreen

import se.tv4.tv4play.domain.model.content.clip.Clip

// Both actions stop the count down and start the given clip.
class TvNextClipPlayAction(
    private val fragment: TvNextClipFragment,
    private val clip: Clip,
    private val action: Int
) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> {
                fragment.countDownViewModel.cancelCountDown()
                fragment.playerViewModel.startPlayback(clip.id)
            }
            else -> {
                fragment.countDownViewModel.cancelCountDown()
                fragment.playerViewModel.startPlayback(clip.id)
            }
        }
    }
}
