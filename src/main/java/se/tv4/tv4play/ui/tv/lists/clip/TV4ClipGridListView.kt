/*
 * Shows clips as a three-column grid of stretched cards, backed by a grid-type clip adapter. The
 * view forwards the focus callback to that adapter and passes panel tracking to it. Changing panel
 * tracking rebinds every item, so each card's impression data follows the new panel.
 */
package se.tv4.tv4play.ui.tv.lists.clip

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView

class TV4ClipGridListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = defaultStyle
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    companion object {
        private const val defaultStyle = 0
    }


    /** The list's adapter as the multiple list hands it a row's items. */
    @Suppress("UNCHECKED_CAST")
    internal val itemAdapter: androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
        get() = adapter as androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
    private val adapter = TV4ClipAdapter(
        useWaterMarkOnSelectedItem = useWaterMarkOnSelectedItem,
        listType = TV4ClipAdapter.Companion.ListType.GRID
    )

    init {
        // Each item keeps the default span size of one, so clips fill rows of three.
        layoutManager = GridLayoutManager(context, 3)
        setupItemDecorations(false)
        setAdapter(adapter)
        allowedDpadMoveViewIds = listOf(R.id.card_container, R.id.card_image)
    }

    var onItemFocus: ((Int) -> Unit)?
        get() = adapter.onItemFocus
        set(onItemFocus) {
            adapter.onItemFocus = onItemFocus
        }

    fun setPanelTracking(panelTracking: PanelMetaData?) {
        // Equal metadata skips the rebind; otherwise every current item is rebound, for example
        // positions 0 through 9 of ten, and an empty list changes nothing.
        if (adapter.panelMetaData != panelTracking) {
            adapter.panelMetaData = panelTracking
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }
}
