package app.tv.focus

import android.view.View

// kind identifies the owning view; every owner reports focus the same way
class ItemFocusChangeListener(
    kind: Int,
    private val onFocusChange: (Boolean) -> Any?
) : View.OnFocusChangeListener {

    /**
     * Only the focus state is forwarded; the view itself is ignored.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        onFocusChange(hasFocus)
    }
}
