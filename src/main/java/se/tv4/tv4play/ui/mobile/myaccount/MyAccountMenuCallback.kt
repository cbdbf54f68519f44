/*
 * Wraps one of two actions as a no-argument callback chosen by the action code: 0 returns the
 * navigation controller for the activity's host, anything else refetches user settings.
 */
package se.tv4.tv4play.ui.mobile.myaccount

import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation

internal class MyAccountMenuCallback(private val fragment: MyAccountMenuFragment, private val action: Int) :
    Function0<Any?> {
    override fun invoke(): Any = when (action) {
        0 -> {
            val activity: FragmentActivity = fragment.requireActivity()
            Navigation.findNavController(activity, fi.welnevik.R.id.nav_host_fragment)
        }
        else -> {
            fragment.viewModel.fetchUserSettings()
            // Returns Unit explicitly so this branch still yields the non-null Any.
            Unit
        }
    }
}
