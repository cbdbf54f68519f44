/*
 * Opens the account web host activity from the not-logged-in screen through the fragment's
 * activityLauncher. Code 0 builds the intent with the activity's own factory method. Every other
 * code builds the intent directly and adds the registration entry point as an extra, so the site
 * opens at registration.
 */
package app.login.nav

import android.content.Intent
import android.view.View
import se.tv4.tv4play.ui.mobile.login.AccountWebHostActivity
import se.tv4.tv4play.ui.mobile.login.AccountWebHostViewModel
import se.tv4.tv4play.ui.mobile.myaccount.login.NotLoggedInFragment

// action 0 opens the account site, any other value opens it at registration
class NotLoggedInClickListener(
    @JvmField val fragment: NotLoggedInFragment,
    @JvmField val action: Int
) :
    View.OnClickListener {

    override fun onClick(view: View) = with(fragment) {
        when (action) {
            0 -> {
                val intent =
                    AccountWebHostActivity.createIntent(requireContext())
                activityLauncher.launch(intent)
            }
            else -> {
                val context = requireContext()
                val intent = Intent(context, AccountWebHostActivity::class.java)
                intent.putExtra(
                    "se.tv4.tv4play.EXTRA_WEBSITE_ENTRYPOINT",
                    AccountWebHostViewModel.AccountSiteEntryPoint.REGISTER.value
                )
                activityLauncher.launch(intent)
            }
        }
    }
}
