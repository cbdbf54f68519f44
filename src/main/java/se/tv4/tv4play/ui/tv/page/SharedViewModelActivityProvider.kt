/*
 * Hands out the fragment's host activity each time it is invoked; requireActivity throws if the
 * fragment is detached.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class SharedViewModelActivityProvider(private val fragment: Fragment) : Function0<FragmentActivity> {
    override fun invoke(): FragmentActivity =
        fragment.requireActivity()
}
