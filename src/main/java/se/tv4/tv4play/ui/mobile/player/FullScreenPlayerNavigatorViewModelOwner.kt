/*
 * Supplies the fragment's activity as owner, throwing if not attached.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.fragment.app.Fragment

class FullScreenPlayerNavigatorViewModelOwner(private val fragment: Fragment) : () -> Any {
    override fun invoke() = fragment.requireActivity()
}
