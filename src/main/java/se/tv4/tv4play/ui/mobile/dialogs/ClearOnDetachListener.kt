package se.tv4.tv4play.ui.mobile.dialogs

import android.view.ViewTreeObserver

/**
 * Drops the dialog's click listener once the dialog window is detached, so the dialog does not
 * keep the listener (and what it references) alive.
 */
class ClearOnDetachListener(
    private val clickListener: DetachableClickListener
) : ViewTreeObserver.OnWindowAttachListener {

    override fun onWindowAttached() = Unit

    override fun onWindowDetached() {
        clickListener.listener = null
    }
}
