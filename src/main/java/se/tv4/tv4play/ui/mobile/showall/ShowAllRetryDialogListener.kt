package se.tv4.tv4play.ui.mobile.showall

import android.content.DialogInterface

/**
 * Handles the retry (type 0) and cancel buttons of the loading error dialog.
 */
class ShowAllRetryDialogListener(private val fragment: ShowAllFragment, private val type: Int): DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (type) {
            // Retry asks the view model to fetch the panel again, then closes the dialog.
            0 -> fragment.apply {
                viewModel.fetchPanel()
                di.dismiss()
            }
            else -> {
                // Any other button closes the dialog and finishes the whole activity.
                di.dismiss()
                fragment.requireActivity().finish()
            }
        }
    }
}
