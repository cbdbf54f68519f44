/*
 * Shows programs, clips, sport events and pages mixed in one four-column grid, each drawn by the
 * grid adapter of its own type. The view owns a TV4AssetGridAdapter, exposes it as itemAdapter so
 * a row's items can be submitted to it, and forwards onItemFocus and the panel metadata into it.
 * The adapter maps each item's class to a view type from 0 to 3. It makes each holder by building
 * a new adapter of that type and calling its onCreateViewHolder, then casts the holder back to
 * bind it. onItemFocus reaches a per-type adapter only when a holder is created, so it should be
 * set before the list fills.
 */
package se.tv4.tv4play.ui.tv.lists.asset

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.lists.asset.model.TV4AssetListItem
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.lists.clip.TV4ClipAdapter
import se.tv4.tv4play.ui.tv.lists.clip.TV4ClipViewHolder
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem
import se.tv4.tv4play.ui.tv.lists.page.TV4PageViewHolder
import se.tv4.tv4play.ui.tv.lists.page.TV4PagesAdapter
import se.tv4.tv4play.ui.tv.lists.page.model.TV4PageItem
import se.tv4.tv4play.ui.tv.lists.program.TV4ProgramAdapter
import se.tv4.tv4play.ui.tv.lists.program.TV4ProgramViewHolder
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem
import se.tv4.tv4play.ui.tv.lists.sportevent.TV4SportEventAdapter
import se.tv4.tv4play.ui.tv.lists.sportevent.TV4SportEventViewHolder
import se.tv4.tv4play.ui.tv.lists.sportevent.model.TV4SportEventListItem

/**
 * The grid of an asset section (TV4AssetGridItem): programs, clips, sport events and pages in one
 * grid, each shown with the card its own grid uses. Same members as TV4ProgramGridListView, which
 * the multiple list adapter sets.
 */
class TV4AssetGridListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0,
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    private val adapter = TV4AssetGridAdapter()

    /** The list's adapter as the multiple list hands it a row's items. */
    internal val itemAdapter: ListAdapter<Any, RecyclerView.ViewHolder>
        get() = adapter

    init {
        // Four spans, and each item takes one, so position 6 sits in the second row, third column.
        this.layoutManager = GridLayoutManager(context, 4)
        setupItemDecorations(false)
        this.setAdapter(adapter)
        allowedDpadMoveViewIds = listOf(R.id.card_container, R.id.card_image)
    }

    /**
     * Setting this changes only what later onCreateViewHolder calls copy into their per-type
     * adapters.
     */
    var onItemFocus: ((Int) -> Unit)?
        get() = adapter.onItemFocus
        set(value) {
            adapter.onItemFocus = value
        }

    fun setPanelMetaData(panelMetaData: PanelMetaData?) {
        // Compared with equals, so setting an equal value again does not rebind. A change rebinds
        // every item, because each bind reads panelMetaData; with no items the range is empty.
        if (adapter.panelMetaData != panelMetaData) {
            adapter.panelMetaData = panelMetaData
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }
}

/** Creates each holder through the adapter of its item's own grid and binds it as that adapter does. */
internal class TV4AssetGridAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(diffCallback) {
    var onItemFocus: ((Int) -> Unit)? = null
    var panelMetaData: PanelMetaData? = null

    /**
     * Only these four item classes are allowed: any other item throws an IllegalStateException.
     * The numbers must match the branches of onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is TV4ProgramListItem -> 0
        is TV4ClipListItem -> 1
        is TV4SportEventListItem -> 2
        is TV4PageItem -> 3
        else -> error("Unsupported asset item ${getItem(position)}")
    }

    /**
     * Each call builds a new per-type adapter only to create one holder. The else branch also
     * catches type 3, so any unlisted type gets a page holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> TV4ProgramAdapter(TV4ProgramAdapter.Companion.ListType.GRID).also { it.onItemFocus = onItemFocus }.onCreateViewHolder(parent, 0)
        1 -> TV4ClipAdapter(false, TV4ClipAdapter.Companion.ListType.GRID).also { it.onItemFocus = onItemFocus }.onCreateViewHolder(parent, 0)
        2 -> TV4SportEventAdapter(TV4SportEventAdapter.Companion.LayoutType.GRID).also { it.onItemFocus = onItemFocus }.onCreateViewHolder(parent, 0)
        else -> TV4PagesAdapter(TV4PagesAdapter.Companion.LayoutType.GRID).also { it.onItemFocus = onItemFocus }.onCreateViewHolder(parent, 0)
    }

    /**
     * RecyclerView binds a holder only at a position with the view type it was created for, so
     * each cast matches the holder built for that item's class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is TV4ProgramListItem -> (holder as TV4ProgramViewHolder).bind(item, panelMetaData)
            is TV4ClipListItem -> (holder as TV4ClipViewHolder).bind(item, false, panelMetaData)
            is TV4SportEventListItem -> (holder as TV4SportEventViewHolder).bind(item, panelMetaData)
            is TV4PageItem -> (holder as TV4PageViewHolder).bind(item, panelMetaData)
        }
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<Any>() {
            // Items are the same only with the same class and id. A program and a clip that share
            // id "x" still differ. Two items that are not TV4AssetListItem have null ids on both
            // sides, so any two of the same class match.
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
                oldItem.javaClass == newItem.javaClass && (oldItem as? TV4AssetListItem)?.id == (newItem as? TV4AssetListItem)?.id

            // Content equality rests entirely on the items' own equals, since they are typed as
            // Any.
            @android.annotation.SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
        }
    }
}
