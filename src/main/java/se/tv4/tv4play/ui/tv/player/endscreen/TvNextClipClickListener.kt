/*
 * Turns an end-screen click into a player action, reading the fragment's player and navigator view
 * models when the click happens rather than when the listener is built.
 */
package se.tv4.tv4play.ui.tv.player.endscreen

import android.view.View
import se.tv4.tv4play.ui.common.player.model.PlayerNavigatorEvent

// action 0 hides the end screen, any other value opens the program page.
class TvNextClipClickListener(
    private val fragment: TvNextClipFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> fragment.playerViewModel.setEndScreenVisible(false)
            else -> {
                val programId = fragment.playerViewModel.programId
                val navigatorViewModel = fragment.navigatorViewModel
                // Without a program id there is no page to open, so the click does nothing.
                if (programId != null) {
                    navigatorViewModel.navigator.navigate(PlayerNavigatorEvent.NavigateToCDP(programId))
                }
            }
        }
    }
}
