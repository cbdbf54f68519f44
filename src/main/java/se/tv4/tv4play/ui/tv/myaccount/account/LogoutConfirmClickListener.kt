/*
 * Runs when the user confirms a logout dialog. Kind 0 calls logout on the view model and any other
 * kind calls logoutAll, and both then move focus to the logged-out container.
 */
package se.tv4.tv4play.ui.tv.myaccount.account

import android.content.DialogInterface
import androidx.core.view.doOnNextLayout

class LogoutConfirmClickListener(
    private val fragment: AccountInfoFragment,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
        when (kind) {
            0 -> {
                with(fragment.viewModel) {
                    logout()
                }

                with(fragment.binding.loggedOutContainer) {
                    // Focus is requested at once only if the container is laid out with no layout
                    // pending; otherwise it waits for the next layout pass.
                    if (isLaidOut && !isLayoutRequested) {
                        requestFocus()
                    } else {
                        doOnNextLayout { it.requestFocus() }
                    }
                }

                return
            }

            else -> {
                fragment.viewModel.logoutAll()
                with(fragment.binding.loggedOutContainer) {
                    if (isLaidOut && !isLayoutRequested) {
                        requestFocus()
                    } else {
                        doOnNextLayout { it.requestFocus() }
                    }
                }
            }
        }
    }
}
