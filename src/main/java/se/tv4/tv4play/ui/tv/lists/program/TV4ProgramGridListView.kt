/*
 * A focusable grid with four columns of stretched program cards, backed by its own grid-type
 * adapter. The focus callback and panel metadata are passed through to that adapter. Changing the
 * metadata rebinds every visible card so each one rebuilds its tracking data.
 */
package se.tv4.tv4play.ui.tv.lists.program

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView

/**
 * This class is a RecyclerView with a GridLayoutManager which contains program cards.
 */
class TV4ProgramGridListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0,
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    /** The list's adapter as the multiple list hands it a row's items. */
    @Suppress("UNCHECKED_CAST")
    internal val itemAdapter: androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
        get() = adapter as androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
    private val adapter = TV4ProgramAdapter(TV4ProgramAdapter.Companion.ListType.GRID)

    /**
     * The adapter property comes before this block, so it already exists when it is attached.
     */
    init {
        this.layoutManager = GridLayoutManager(context, assetAmountPerRow)
        setupItemDecorations(false)
        this.setAdapter(adapter)
        allowedDpadMoveViewIds = listOf(R.id.card_container, R.id.card_image)
    }

    /**
     * Only holders created after this is set receive the new callback, because the adapter passes
     * it in at creation.
     */
    var onItemFocus: ((Int) -> Unit)?
        get() = adapter.onItemFocus
        set(onItemFocus) {
            adapter.onItemFocus = onItemFocus
        }

    var panelMetaData: PanelMetaData?
        get() = adapter.panelMetaData
        set(panelMetaData) {
            // Setting the same value again does nothing. A different value rebinds all items, for
            // example positions 0 to 11 when there are 12 items.
            if (adapter.panelMetaData != panelMetaData) {
                adapter.panelMetaData = panelMetaData
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }

    companion object {
        // Number of columns in the grid
        private const val assetAmountPerRow = 4
    }
}
