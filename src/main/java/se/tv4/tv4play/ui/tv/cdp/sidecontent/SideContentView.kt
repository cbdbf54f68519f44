/*
 * A vertical RecyclerView that owns its SideContentAdapter, shows lists submitted through
 * setContentItems, and lets callers redirect focus moves through onInterceptFocusSearch.
 */
package se.tv4.tv4play.ui.tv.cdp.sidecontent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R

class SideContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): RecyclerView(
    context, attrs, defStyleAttr,
) {

    val sideContentAdapter = SideContentAdapter(SideContentAdapter.diffCallback)

    init {
        setLayoutManager(LinearLayoutManager(context, VERTICAL, false))
        setItemAnimator(null)
        addItemDecoration(SideContentDecoration(resources.getDimensionPixelSize(R.dimen.spacing_16)))
        setAdapter(sideContentAdapter)
    }

    var onInterceptFocusSearch: (focused: View, direction: Int, result: View?, containsFocus: Boolean)-> View? = { _, _, _, _ -> null }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val result = super.focusSearch(focused, direction)
        // True when the default search lands on the already-focused view, meaning focus would not
        // move.
        val containsFocus = focused == result
        // A non-null answer from the hook wins. Otherwise the default search runs again, then the
        // focused view is used, then this view, so the result is never null.
        return focused?.let { onInterceptFocusSearch.invoke(it, direction, result, containsFocus) }
            ?: super.focusSearch(focused, direction)
            ?: focused
            ?: this
    }

    /**
     * Finds the laid-out view at the adapter's focusedPosition and clears its selected flag.
     * Returns null if that row is not currently laid out.
     */
    fun getNextViewFocus() = layoutManager?.findViewByPosition(sideContentAdapter.focusedPosition)?.apply {
        isSelected = false
    }

    fun setContentItems(contentItems: List<SideContentItem>) = sideContentAdapter.submitList(contentItems)
}
