package se.tv4.tv4play.ui.mobile.myaccount

import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation

internal class MyAccountMenuCallback(private val fragment: MyAccountMenuFragment, private val action: Int) :
    Function0<Any?> {
    /**
     * Action 0 navigates from the host activity. Any other action refetches user settings and
     * returns Unit.
     */
    override fun invoke(): Any = when (action) {
        0 -> {
            val activity: FragmentActivity = fragment.requireActivity()
            Navigation.b(activity)
        }
        else -> {
            fragment.viewModel.fetchUserSettings()
            Unit
        }
    }
}
