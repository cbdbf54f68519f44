package se.tv4.tv4play.ui.mobile.util

import android.app.Dialog
import android.graphics.Color
import android.view.View

/**
 * Lets the fragment's own (rounded) background show through the bottom sheet container of this
 * dialog. Does nothing for a dialog without a bottom sheet.
 */
fun Dialog.configureBottomSheet() {
    findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        ?.setBackgroundColor(Color.TRANSPARENT)
}
