/*
 * Layout whose focus search result can be replaced by a callback; with the default callback, a
 * null result falls back to this layout, so focus stays inside.
 */
package se.tv4.tv4play.ui.tv.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class FocusCapturingConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {

    var onInterceptFocusSearch: (View?, Int, View?, Boolean) -> View? = { _, _, _, _ -> null }

    // Without an intercepted or found target, focus stays on this layout
    override fun focusSearch(view: View?, direction: Int) =
        super.focusSearch(view, direction).run {
            // The last argument is true when the view searching from is this layout itself.
            onInterceptFocusSearch(view, direction, this, view == this) ?: this ?: this@FocusCapturingConstraintLayout
        }
}
