/*
 * Lets a TvPlayerDialogAction act as a dialog button listener; any click runs the action, whatever
 * the dialog or button.
 */
package se.tv4.tv4play.ui.tv.player

import android.content.DialogInterface

class ButtonClickInvoker(
    onButtonClicked: TvPlayerDialogAction,
) : DialogInterface.OnClickListener {

    val onButtonClicked: () -> Any? = onButtonClicked

    override fun onClick(dialog: DialogInterface, which: Int) {
        onButtonClicked.invoke()
    }
}
