package se.tv4.tv4play.ui.tv.player.voting

import android.view.View

/**
 * Scrolls the contestants screen to a contestant card when it gains focus.
 */
internal class ContestantFocusHandler(
    private val fragment: VoteContestantsFragment,
) : (View, Boolean) -> Unit {
    override fun invoke(view: View, hasFocus: Boolean) {
        if (hasFocus) fragment.onContestantFocused(view.top, view.height)
    }
}
