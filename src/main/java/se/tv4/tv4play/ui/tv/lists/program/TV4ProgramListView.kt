/*
 * A program-card list backed by a list-type adapter that uses standard-size cards. It forwards the
 * focus callback to the adapter, and panel tracking is set through a method that rebinds every
 * item only when the value changes.
 */
package se.tv4.tv4play.ui.tv.lists.program

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.util.AttributeSet
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView

/**
 * This class is a RecyclerView which contains program cards.
 */
class TV4ProgramListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0,
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    /** The list's adapter as the multiple list hands it a row's items. */
    @Suppress("UNCHECKED_CAST")
    internal val itemAdapter: androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
        get() = adapter as androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
    private val adapter = TV4ProgramAdapter(TV4ProgramAdapter.Companion.ListType.LIST)

    init {
        this.setAdapter(adapter)
        allowedDpadMoveViewIds = listOf(R.id.card_container, R.id.card_image)
    }

    var onItemFocus: ((Int) -> Unit)?
        get() = adapter.onItemFocus
        set(onItemFocus) {
            adapter.onItemFocus = onItemFocus
        }

    /**
     * An equal value leaves the items alone. A new value, including a change to null, triggers
     * notifyItemRangeChanged over the whole list so every card rebuilds or clears its asset
     * metadata.
     */
    fun setPanelTracking(panelTracking: PanelMetaData?) {
        if (adapter.panelMetaData != panelTracking) {
            adapter.panelMetaData = panelTracking
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }
}
