/*
 * Handles clicks in the page's error dialog. Action 0 reloads the program and closes the dialog.
 * Any other action closes the dialog and finishes the hosting activity.
 */
package se.tv4.tv4play.ui.mobile.cdp

import android.content.DialogInterface

class DialogButtonListener(private val fragment: CdpFragment, private val action: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            // Retry loading the program
            0 -> {
                val assetDetailPresenter = fragment.cdpViewModel
                val programPresenter = assetDetailPresenter.programAsset
                // The loaded asset's id is preferred, with the id last requested as the fallback.
                val retryId = programPresenter?.id ?: assetDetailPresenter.programAssetId

                // The retry passes no season, autoplay asset or tab. If neither id exists, nothing
                // reloads, but the dialog still closes.
                retryId?.let { assetDetailPresenter.load(it, null, null, null) }
                dialog.dismiss()
            }

            // Leave the page
            else -> {
                dialog.dismiss()
                fragment.requireActivity().finish()
            }
        }
    }
}
