/*
 * Shows page cards in a four-column grid. The view builds its own TV4PagesAdapter in grid mode and
 * exposes it to callers as an untyped ListAdapter for submitting rows. It forwards the focus
 * callback and the panel tracking data into that adapter, which passes them on to each card
 * holder.
 */
package se.tv4.tv4play.ui.tv.lists.page

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.lists.page.TV4PagesAdapter.Companion.LayoutType

class TV4PageGridView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = DEFAULT_VALUE
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    /** The list's adapter as the multiple list hands it a row's items. */
    @Suppress("UNCHECKED_CAST")
    internal val itemAdapter: androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
        get() = pagesAdapter as androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
    /**
     * Grid mode makes each card fill the width of its span, so four cards share a row.
     */
    private val pagesAdapter = TV4PagesAdapter(LayoutType.GRID)

    init {
        // With a span count of 4, positions 0–3 fill the first row and 4–7 the second.
        layoutManager = GridLayoutManager(context, 4)
        setupItemDecorations()
        adapter = pagesAdapter
        allowedDpadMoveViewIds = listOf(
                R.id.card_container,
                R.id.card_image
            )
    }

    /**
     * Set this before cards are created, because each holder keeps the callback it was given when
     * the adapter made it.
     */
    var onItemFocus: ((Int) -> Unit)?
        get() = pagesAdapter.onItemFocus
        set(onItemFocus) {
            pagesAdapter.onItemFocus = onItemFocus
        }

    fun setPanelMetaData(panelMetaData: PanelMetaData?) {
        // The adapter's diff ignores panel data, so a change must rebind every card to rebuild its
        // impression data. An equal value skips the rebind.
        if (pagesAdapter.panelMetaData != panelMetaData) {
            pagesAdapter.panelMetaData = panelMetaData
            pagesAdapter.notifyItemRangeChanged(0, pagesAdapter.itemCount)
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
