/*
 * Shows page cards in a list with the same wiring as the grid view. The adapter runs in list mode,
 * so each card gets a fixed width, and this class sets no layout manager.
 */
package se.tv4.tv4play.ui.tv.lists.page

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.util.AttributeSet
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.lists.page.TV4PagesAdapter.Companion.LayoutType

class TV4PageListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    /** The list's adapter as the multiple list hands it a row's items. */
    @Suppress("UNCHECKED_CAST")
    internal val itemAdapter: androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
        get() = pagesAdapter as androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
    /**
     * List mode sizes each card to the tv4_basic_card_width dimension.
     */
    private val pagesAdapter = TV4PagesAdapter(LayoutType.LIST)

    init {
        adapter = pagesAdapter
        allowedDpadMoveViewIds = listOf(
                R.id.card_container,
                R.id.card_image
            )
    }

    var onItemFocus: ((Int) -> Unit)?
        get() = pagesAdapter.onItemFocus
        set(onItemFocus) {
            pagesAdapter.onItemFocus = onItemFocus
        }

    /**
     * Rebinds all cards only when the new panel data differs by equality, because the adapter's
     * diff ignores it. With no items, the notify call changes nothing.
     */
    fun setPanelTracking(panelTracking: PanelMetaData?) {
        if (pagesAdapter.panelMetaData != panelTracking) {
            pagesAdapter.panelMetaData = panelTracking
            pagesAdapter.notifyItemRangeChanged(0, pagesAdapter.itemCount)
        }
    }
}
