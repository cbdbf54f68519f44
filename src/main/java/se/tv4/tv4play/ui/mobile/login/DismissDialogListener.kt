package se.tv4.tv4play.ui.mobile.login

import android.content.DialogInterface

/**
 * Dialog click listener; kinds 0 and 1 dismiss the dialog, other kinds do nothing.
 */
class DismissDialogListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(kind) {
        0 -> {
            // Dismissal happens whichever button was pressed.
            dialog.dismiss()
        }
        1 -> {
            dialog.dismiss()
        }
                else -> {
                }
        }

    }
}
