/*
 * Handles a click on the automatic voting confirmation by telling the fragment's view model to
 * turn automatic opening on or off, hiding the voting view in both cases.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.view.View

class VoteAutomaticOpenConfirmClickListener(
    val fragment: VoteAutomaticOpenConfirmFragment,
    val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Action 0 turns automatic opening on, and any other value turns it off.
        when (action) {
            0 -> {
                fragment.viewModel.toggleAutomaticVotingOpen(
                    open = true,
                    hideVoting = true,
                )
            }
            else -> {
                fragment.viewModel.toggleAutomaticVotingOpen(
                    open = false,
                    hideVoting = true,
                )
            }
        }
    }
}
