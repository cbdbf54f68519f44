/*
 * Handles taps on the elimination login prompt, with action picking the button: 0 starts the
 * account flow, and any other value only closes. Both paths refresh the polls and then dismiss the
 * fragment.
 */
package se.tv4.tv4play.ui.mobile.cdp.voting

import android.view.View
import se.tv4.tv4play.ui.mobile.login.AccountWebHostActivity

class EliminationLoginPromptClickListener(
    private val fragment: EliminationLoginPromptFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            // Login button: open the account flow, then close the prompt
            0 -> {
                AccountWebHostActivity.start(view.context)
                fragment.viewModel.pollService.refreshPolls()
                fragment.dismiss()
            }
            // Close button
            else -> {
                fragment.viewModel.pollService.refreshPolls()
                fragment.dismiss()
            }
        }
    }
}
