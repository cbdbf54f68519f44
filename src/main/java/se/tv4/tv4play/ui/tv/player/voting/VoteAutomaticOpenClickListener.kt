/*
 * Sends the chosen automatic-open setting to the confirm view model, together with a
 * VoteAutomaticOpenCallback as the callback argument.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.view.View

// Action 0 turns automatic opening on, any other action turns it off.
class VoteAutomaticOpenClickListener(
    private val fragment: VoteAutomaticOpenConfirmFragment,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // True is paired with callback action 1 and false with action 0. Both callbacks
                // close the sidebar.
                fragment.automaticOpenConfirmViewModel.toggleAutomaticVotingOpen(true, VoteAutomaticOpenCallback(fragment, 1))
            }

            else -> {
                fragment.automaticOpenConfirmViewModel.toggleAutomaticVotingOpen(false, VoteAutomaticOpenCallback(fragment, 0))
            }
        }
    }
}
