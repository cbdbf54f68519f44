package se.tv4.tv4play.ui.tv.page.adapters

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.page.CarouselItemCallback

/**
 * Base adapter for the panels of a category page.
 */
abstract class CategoryPageAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    /** The ID of this panel. */
    val panelId: String,
    /** Tracking metadata of the panel; not kept by the adapter. */
    panelTracking: PanelMetaData,
    diffUtil: DiffUtil.ItemCallback<T>
) : ListAdapter<T, VH>(diffUtil) {

    /**
     * Binds panel-level data from the callback. The items themselves are held by ListAdapter and
     * compared with the given DiffUtil callback.
     */
    abstract fun bindPanel(item: (Int) -> Unit)

    /**
     * Told the adapter position of the card that gains focus; the carousel keeps it per panel.
     * Setting it hands it to the adapter's holders through bindPanel.
     */
    var onFocusedPositionChanged: (Int) -> Unit = {}
        set(value) {
            field = value
            bindPanel(value)
        }

    /** Channel panels register their focus-position listener under this name. */
    fun registerPositionListener(listener: (Int) -> Unit) {
        onFocusedPositionChanged = listener
    }

}
