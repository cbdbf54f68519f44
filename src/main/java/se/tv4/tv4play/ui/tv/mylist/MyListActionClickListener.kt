/*
 * Routes a click on a My List action view by the action code given at construction: to the hub
 * login screen, to the My Account page in the current hub menu, or to the profile picker.
 */
package se.tv4.tv4play.ui.tv.mylist

import android.view.View
import se.tv4.tv4play.ui.tv.login.HubLoginActivity
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.profile.ProfilesActivity

class MyListActionClickListener(
    private val fragment: MyListFragment,
    private val action: Int
) : View.OnClickListener {

    // action 0: log in, 1: my account, otherwise: profile manager
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val intent = HubLoginActivity.createIntent(fragment.requireContext())
                fragment.startActivity(intent)
            }

            1 -> {
                fragment.tvHubViewModel.showPageOnSameMenu(TvHubViewModel.ShowPageOption.MY_ACCOUNT)
            }

            else -> {
                val intent = ProfilesActivity.createIntent(fragment.requireContext(), true)
                fragment.startActivity(intent)
                // Finishing the host activity after starting the profile screen takes the My List
                // screen off the back stack.
                fragment.activity?.finish()
            }
        }
    }
}
