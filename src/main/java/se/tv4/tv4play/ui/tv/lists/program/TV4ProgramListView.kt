package se.tv4.tv4play.ui.tv.lists.program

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

    private val adapter = TV4ProgramAdapter(TV4ProgramAdapter.Companion.ListType.LIST)

    init {
        this.setAdapter(adapter)
        allowedDpadMoveViewIds = listOf(R.id.card_container, R.id.card_image)
    }

    /**
     * Only holders created after this call receive the new callback.
     */
    fun setOnItemFocus(onItemFocus: ((Int) -> Unit)?) {
        adapter.onItemFocus = onItemFocus
    }

    /**
     * An equal value causes no rebind. A new one rebinds all items so impressions use the new
     * panel.
     */
    fun setPanelTracking(panelTracking: PanelMetaData?) {
        if (adapter.panelMetaData != panelTracking) {
            adapter.panelMetaData = panelTracking
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }
}
