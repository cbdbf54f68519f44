/*
 * Forwards each dialog click to whatever listener is currently assigned, and silently drops clicks
 * while it is null.
 */
package se.tv4.tv4play.ui.mobile.dialogs

import android.content.DialogInterface

class DetachableClickListener : DialogInterface.OnClickListener {

    var listener: DialogInterface.OnClickListener? = null

    override fun onClick(dialog: DialogInterface, which: Int) {
        listener?.onClick(dialog, which)
    }

    companion object
}
