/*
 * Supplies the fragment's host activity on demand; requireActivity throws if the fragment is not
 * attached when this is called.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class FragmentActivityProvider(private val fragment: Fragment) : Function0<FragmentActivity> {
    override fun invoke(): FragmentActivity =
        fragment.requireActivity()
}
