/*
 * Feeds a RecyclerView from a flat ClipsPageItem list that mixes three row kinds: a horizontal
 * page selector, clip panels and a load-more cell. Each item type's ordinal serves as its view
 * type, so onCreateViewHolder maps it back to ItemType and builds a holder wired to the adapter's
 * callbacks. onBindViewHolder then casts the item data according to that type. The shared
 * diffCallback decides which rows ListAdapter keeps or rebinds when a new list is submitted.
 */
package se.tv4.tv4play.ui.mobile.clips.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.decoration.ListItemMarginDecoration
import se.tv4.tv4play.ui.mobile.clips.adapters.ClipsPageItem.ItemType
import se.tv4.tv4play.ui.mobile.clips.adapters.ClipsPageItem.PagesItemData
import se.tv4.tv4play.ui.mobile.clips.adapters.ClipsPageItem.PanelItemData
import se.tv4.tv4play.ui.mobile.clips.adapters.holders.PagesViewHolder
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ClipsPanelViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.LoadMoreViewHolder
import utils.DimensionResolver

class ClipsPageAdapter(
    val trackingManager: TrackingManager,
    val impressionCache: ImpressionCache,
    val onSelectPageClick: (Page) -> Unit,
    val onOpenPlayerClick: (assetId: String, panelId: String) -> Unit,
    val onOpenMoreOptionsClick: (metaData: ContextMenuConfig, panelId: String) -> Unit,
    val onOpenShowAllClick: (panelId: String) -> Unit,
    val onLoadMorePanels: () -> Unit,
    val onLoadMorePanelItems: (String) -> Unit,
    val showMoreOptions: Boolean,
) : ListAdapter<ClipsPageItem, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Read during binding, so it should be set before panel rows bind; a null value becomes an
     * empty page id in PanelMetaData.
     */
    var pageId: String? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item.type) {
            ItemType.PAGES -> {
                val (pages, selectedPageId) = item.data as PagesItemData
                with(holder as PagesViewHolder) {
                    with(binding.recyclerView) {
                        // The pages list is only set up once; later binds keep the existing adapter
                        if (adapter == null) {
                            val pagesAdapter = PagesAdapter(onItemClick)
                            // If no page matches selectedPageId, selectedIndex stays 0 and the
                            // first page is highlighted; if several pages share the id, the last
                            // match wins.
                            pages.forEachIndexed { index, page ->
                                if (page.id == selectedPageId) {
                                    pagesAdapter.selectedIndex = index
                                }
                            }
                            pagesAdapter.submitList(pages)
                            this.scrollToPosition(pagesAdapter.selectedIndex)
                            adapter = pagesAdapter
                            // The decoration is added inside the adapter == null branch, so the
                            // spacing_8 margin is attached only once per inner list.
                            this.addItemDecoration(ListItemMarginDecoration(true, DimensionResolver.resolve(this, R.dimen.spacing_8), 0, 0))
                        }
                    }
                }
            }

            ItemType.CLIPS_PANEL -> {
                val (panel, filter) = item.data as PanelItemData
                (holder as ClipsPanelViewHolder).bindPanel(
                    panel,
                    PanelMetaData(
                        pageId ?: "",
                        panel.id,
                        panel.title,
                        // Panel position, not counting the pages row above it
                        if (position >= 0) {
                            // Counts the non-PAGES rows before this one. For example, with the
                            // list [PAGES, panel A, panel B], panel B sits at position 2 and gets
                            // index 1.
                            currentList.take(position).count {
                                it.type != ItemType.PAGES
                            }
                        } else {
                            position
                        }
                    ),
                    filter
                )
            }

            ItemType.LOAD_MORE_CELL -> (holder as LoadMoreViewHolder).bind()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder reverses this with ItemType.values(), so view types stay consistent
        // even if the enum is reordered.
        return getItem(position).type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // An out-of-range view type throws IllegalArgumentException rather than an index error.
        return when (ItemType.values().getOrNull(viewType) ?: throw IllegalArgumentException("Unknown item type: $viewType")) {
            ItemType.PAGES ->
                PagesViewHolder(inflater.inflate(R.layout.cell_clips_page_pages, parent, false), onSelectPageClick)
            // The lambdas reduce panel and clip callbacks to ids. A clip tap passes clip.id and
            // panel.id, and a more-options tap first converts the clip with
            // clipToContextMenuConfig. When showMoreOptions is false, no show-all handler is
            // passed.
            ItemType.CLIPS_PANEL ->
                ClipsPanelViewHolder(
                    inflater.inflate(R.layout.cell_content_page_items_panel, parent, false),
                    this.trackingManager,
                    this.impressionCache,
                    if (this.showMoreOptions) { _, panel -> onOpenShowAllClick(panel.id) } else null,
                    { panel, clip, _ -> onOpenPlayerClick(clip.id, panel.id) },
                    { panel, clip, _ -> onOpenMoreOptionsClick(clipToContextMenuConfig(clip), panel.id) },
                    { panel -> onLoadMorePanelItems(panel) }
                )
            ItemType.LOAD_MORE_CELL ->
                LoadMoreViewHolder(inflater.inflate(R.layout.cell_category_page_load_more, parent, false), onLoadMorePanels)
        }
    }

    companion object {
        private val diffCallback: DiffUtil.ItemCallback<ClipsPageItem> = object : DiffUtil.ItemCallback<ClipsPageItem>() {
            override fun areContentsTheSame(
                oldItem: ClipsPageItem,
                newItem: ClipsPageItem
            ): Boolean {
                // A load-more cell never counts as unchanged, so it is rebound, and bind runs
                // again, on every submit; other rows compare type and data equality.
                return oldItem.type != ItemType.LOAD_MORE_CELL && oldItem.type == newItem.type && oldItem.data == newItem.data
            }

            override fun areItemsTheSame(
                oldItem: ClipsPageItem,
                newItem: ClipsPageItem
            ): Boolean {
                return if (oldItem.type != newItem.type) {
                    false
                } else when (oldItem.type) {
                    // The pages row counts as the same item whenever its page count matches, even
                    // if the pages differ. A rebind still keeps the existing inner pages adapter.
                    ItemType.PAGES -> (oldItem.data as PagesItemData).pages.size == (newItem.data as PagesItemData).pages.size
                    ItemType.CLIPS_PANEL ->
                        (oldItem.data as PanelItemData).panel.id == (newItem.data as PanelItemData).panel.id
                    ItemType.LOAD_MORE_CELL -> true
                }
            }
        }
    }
}
