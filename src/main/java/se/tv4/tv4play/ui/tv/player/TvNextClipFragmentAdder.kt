/*
 * Adds a new TvNextClipFragment to the given container on a transaction the caller supplies;
 * committing that transaction is left to the caller.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.fragment.app.FragmentTransaction
import se.tv4.tv4play.ui.tv.player.endscreen.TvNextClipFragment

class TvNextClipFragmentAdder : (FragmentTransaction, Int) -> Unit {
    override fun invoke(transaction: FragmentTransaction, containerId: Int) {
        transaction.add(containerId, TvNextClipFragment())
    }
}
