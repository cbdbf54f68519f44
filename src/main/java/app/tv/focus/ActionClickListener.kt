package app.tv.focus

import android.view.View

// kind identifies the owning view; every owner handles the click the same way
class ActionClickListener(kind: Int, private val onClick: () -> Unit) : View.OnClickListener {
    /**
     * The clicked view is dropped; the handler takes no arguments.
     */
    override fun onClick(view: View) {
        onClick()
    }
}
