package handlers

import android.content.DialogInterface
import androidx.fragment.app.Fragment

/**
 * Cancel listener for dialogs a fragment shows; kind 1 (the sign-in error dialog) only lets the
 * dialog go, leaving the fragment on its page.
 */
class FragmentDialogHandler(val fragment: Fragment, val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        when (kind) {
            1 -> dialog.dismiss()
            else -> {}
        }
    }
}
