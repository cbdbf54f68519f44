package se.tv4.tv4play.ui.mobile.myaccount

import android.view.View

/**
 * Click listener for the close (0) and OK buttons of [LogOutAllMessageFragment].
 */
class LogOutAllClickListener(private val fragment: LogOutAllMessageFragment, private val action: Int) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                fragment.dismiss()
            }

            else -> {
                // The sheet is dismissed before the callback runs.
                fragment.dismiss()
                fragment.onOk.invoke()
            }
        }
    }
}
