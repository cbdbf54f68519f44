/*
 * Returns the fragment's host activity on each call; requireActivity throws when detached.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class ClipListActivityProvider(val fragment: Fragment) : () -> FragmentActivity {
    override fun invoke() = fragment.requireActivity()
}
