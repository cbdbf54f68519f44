/*
 * Shows sport events as a four-column grid of stretched cards, built on the basic list view. Its
 * properties forward to a grid-mode TV4SportEventAdapter, which does all the binding. The view
 * itself only sets up the layout manager, the decorations and the view ids used for D-pad moves.
 * Setting panelMetaData rebinds every row, so the holders rebuild their impression data from the
 * new panel.
 */
package se.tv4.tv4play.ui.tv.lists.sportevent

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.GridLayoutManager
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView

@StabilityInferred(parameters = 0)
class TV4SportEventGridListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    /** The list's adapter as the multiple list hands it a row's items. */
    @Suppress("UNCHECKED_CAST")
    internal val itemAdapter: androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
        get() = adapter as androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
    /**
     * Declared before the init block, so it already exists when init hands it to setAdapter,
     * because initialisers run in declaration order.
     */
    private val adapter: TV4SportEventAdapter =
        TV4SportEventAdapter(TV4SportEventAdapter.Companion.LayoutType.GRID)

    var onItemFocus: ((Int) -> Unit)?
        get() = adapter.onItemFocus
        set(value) {
            adapter.onItemFocus = value
        }

    var panelMetaData: PanelMetaData?
        get() = adapter.panelMetaData
        set(value) {
            // An equal value is ignored, which avoids a full rebind. A new value rebinds each row,
            // and each holder then rebuilds its asset metadata. With no items, the range is empty
            // and nothing happens.
            if (adapter.panelMetaData != value) {
                adapter.panelMetaData = value
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }

    init {
        // Four columns. For items 0 to 9, the rows hold 0–3, 4–7 and 8–9.
        layoutManager = GridLayoutManager(context, 4)
        setupItemDecorations(false)
        setAdapter(adapter)
        // Gives the base view's D-pad handling the ids of the card container and the card image.
        allowedDpadMoveViewIds = listOf(
                R.id.card_container,
                R.id.card_image
            )
    }

    companion object
}
