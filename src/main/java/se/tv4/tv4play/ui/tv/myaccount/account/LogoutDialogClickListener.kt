/*
 * Opens the confirmation dialog behind a logout button. Kind 0 asks to sign out of this device,
 * and any other kind shows a headline and description for signing out of all devices. Each
 * positive button gets a LogoutConfirmClickListener with the matching kind, so the kind chosen
 * here decides which view model call runs.
 */
package se.tv4.tv4play.ui.tv.myaccount.account

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.welnevik.R
import se.tv4.tv4play.ui.mobile.login.DismissDialogListener

class LogoutDialogClickListener(
    private val fragment: AccountInfoFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val dialog =
                    AlertDialog.Builder(fragment.requireActivity())
                        .setTitle(R.string.sign_out__confirm_text)
                        .setPositiveButton(R.string.log_out_devices__yes, LogoutConfirmClickListener(fragment, 0))
                        .setNegativeButton(R.string.log_out_devices__no, DismissDialogListener(2))
                        .create()
                dialog.show()
                // Focus starts on the negative button, so an immediate select dismisses instead of
                // logging out; this is called after show so the buttons have been created.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus()
            }

            else -> {
                val dialog =
                    AlertDialog.Builder(fragment.requireActivity())
                        .setTitle(R.string.log_out_devices__headline)
                        .setMessage(R.string.log_out_devices__description)
                        .setPositiveButton(R.string.log_out_devices__yes, LogoutConfirmClickListener(fragment, 1))
                        .setNegativeButton(R.string.log_out_devices__no, DismissDialogListener(3))
                        .create()

                dialog.show()
                // The message view is looked up after show. If the context or the view is missing,
                // the text size is left unchanged.
                val messageView = dialog.findViewById<TextView>(android.R.id.message)
                fragment.context?.resources?.apply {
                    messageView?.textSize = getDimension(R.dimen.text_size_body_2)
                }

                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus()
            }
        }
    }
}
