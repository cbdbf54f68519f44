/*
 * Shows sport events in the basic list view, using a list-mode TV4SportEventAdapter whose card
 * size can be overridden. Its properties read and write the adapter directly, so the adapter keeps
 * all the state and the view adds only its setup in init. A new panel value triggers a full
 * rebind, while a new size override or focus callback does not.
 */
package se.tv4.tv4play.ui.tv.lists.sportevent

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.internal.StabilityInferred
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView

@StabilityInferred(parameters = 0)
class TV4SportEventListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    /** The list's adapter as the multiple list hands it a row's items. */
    @Suppress("UNCHECKED_CAST")
    internal val itemAdapter: androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
        get() = adapter as androidx.recyclerview.widget.ListAdapter<Any, RecyclerView.ViewHolder>
    private val adapter: TV4SportEventAdapter =
        TV4SportEventAdapter(TV4SportEventAdapter.Companion.LayoutType.LIST)

    /**
     * This only affects holders created after the change, since the adapter reads it in
     * onCreateViewHolder. Nothing here rebinds or recreates the existing holders.
     */
    var cardSizeOverride: TV4FullDescriptionCard.TV4FullDescriptionCardSize?
        get() = adapter.cardSizeOverride
        set(value) {
            adapter.cardSizeOverride = value
        }

    var onItemFocus: ((Int) -> Unit)?
        get() = adapter.onItemFocus
        set(value) {
            adapter.onItemFocus = value
        }

    /**
     * Maps to the adapter's panelMetaData despite its different name. An equal value is ignored,
     * and a new one rebinds every row so each holder rebuilds its asset metadata.
     */
    var panelTracking: PanelMetaData?
        get() = adapter.panelMetaData
        set(value) {
            if (adapter.panelMetaData != value) {
                adapter.panelMetaData = value
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }

    /**
     * Unlike the grid view, this view sets no layout manager or item decorations here.
     */
    init {
        setAdapter(adapter)
        allowedDpadMoveViewIds = listOf(R.id.card_container, R.id.card_image)
    }
}
