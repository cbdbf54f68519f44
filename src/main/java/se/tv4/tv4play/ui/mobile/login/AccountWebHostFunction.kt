/*
 * Implements a one-argument function whose branch is fixed at construction by kind, so one class
 * serves both callbacks. The return type Any lets the web branch return true while the state
 * branch returns Unit.
 */
package se.tv4.tv4play.ui.mobile.login

import androidx.appcompat.app.AlertDialog
import fi.welnevik.R
import handlers.FragmentDialogHandler
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.login.AccountWebHostViewModel.MobileLoginState
import timber.log.Timber

/**
 * Handles web view messages (kind 0) and login state changes (other kinds) for [AccountWebHostFragment].
 */
class AccountWebHostFunction(val fragment: AccountWebHostFragment, val kind: Int) : (Any?) -> Any {

    override fun invoke(message: Any?): Any {
        when(kind) {
            0 -> {
                // Throws ClassCastException if the payload is not a String, null included.
                message as String
                Timber.d("Webview AvodAuthHostApi message received")
                (fragment.viewModel as AccountWebHostViewModel).onWebAuthResultReceived(message)
                return true
            }
            else -> {
                message as MobileLoginState?

                val context = fragment.context ?: return Unit
                // A null state and any state other than PENDING or ERROR fall through and change
                // nothing.
                when (message) {
                    MobileLoginState.PENDING -> {
                        // Throws if the binding is already null, for example after the view is
                        // destroyed.
                        fragment.binding!!.progressBar.root.show()
                    }
                    MobileLoginState.ERROR -> {
                        fragment.binding!!.progressBar.root.hide()
                        // The OK button dismisses the dialog; cancelling it is handed to
                        // FragmentDialogHandler with this fragment.
                        AlertDialog.Builder(context).apply {
                            setMessage(R.string.log_in__error_message_fail)
                            create()
                            setPositiveButton(R.string.general__ok, DismissDialogListener(0))
                            setOnCancelListener(FragmentDialogHandler(fragment, 1))
                        }.show()
                    }
                    else -> {}
                }
                return Unit
            }
        }
    }
}
