/*
 * Binds a panel of pages into a nested RecyclerView and renders each page in one of three ways: as
 * a compact genre-filter button, as a full card, or as a logo tile. When the panel reports another
 * page of results, a trailing load-more cell is added. bindPanel stores the panel metadata, builds
 * a fresh items adapter, attaches it to the inner list and then submits the mapped items. The
 * outer holder's impressions combine the panel event with whatever the inner list collects.
 * Binding the load-more cell requests more items through a callback that receives the panel id.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.panel.PagesPanel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.page.adapter.ContentPageActionHandler
import se.tv4.tv4play.ui.mobile.page.collectImpressionAssets
import se.tv4.tv4playtab.databinding.CellContentPageItemLoadMoreBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemPageAssetBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemsPanelBinding
import se.tv4.tv4playtab.databinding.CellDiscoverPageItemBinding
import se.tv4.tv4playtab.databinding.CellGenreFilterButtonBinding

/**
 * Row holder for one pages panel. The load-more callback it takes receives a panel id, and the
 * click handler receives the page id, type and title plus the panel id.
 */
class PagesPanelViewHolder(
    itemView: View,
    val trackingManager: TrackingManager,
    val impressionCache: ImpressionCache,
    val onItemClick: ContentPageActionHandler,
    val onLoadMorePanelItems: (String) -> Unit,
) : RecyclerView.ViewHolder(itemView),
    ImpressionProvider {

    /**
     * Stays null until bindPanel runs. While it is null, getImpressions reports only the inner
     * list's items.
     */
    var panelMetaData: PanelMetaData? = null
    val binding = CellContentPageItemsPanelBinding.bind(itemView)

    /**
     * listOfNotNull drops a missing panel event, so a null panelMetaData yields just the inner
     * items rather than a null entry.
     */
    override fun getImpressions(): List<ImpressionEvent>? {
        return listOfNotNull(panelMetaData?.toImpressionEvent()) + binding.items.collectImpressionAssets()
    }

    /**
     * run makes the inner-list and title views addressable unqualified. Every call creates a new
     * adapter, so a recycled row never keeps the previous panel's items or selected genre.
     */
    fun bindPanel(
        panel: PagesPanel,
        nonCompactItemStyle: NonCompactItemStyle,
        panelMetaData: PanelMetaData?,
        selectedGenreId: String?,
    ) = binding.run {
        // Only getImpressions reads this property; the click lambda passes the page's id, type and
        // title and the panel's id, not the metadata.
        this@PagesPanelViewHolder.panelMetaData = panelMetaData

        // This panel type never shows the show-all control.
        showAll.visibility = View.GONE

        // The cast to Page holds because every click binding in this adapter passes item.page.
        val listAdapter = PagesPanelItemsAdapter(
            trackingManager = trackingManager,
            onClick = { asset: Asset ->
                onItemClick((asset as Page).id, asset.type, asset.title, panel.id)
            },
            onLoadMore = onLoadMorePanelItems,
            selectedId = selectedGenreId,
        )

        // The adapter is attached to the inner list before any items are submitted to it.
        items.setupAssetsPanelList(listAdapter, trackingManager, impressionCache)

        // A compact panel becomes a row of filter buttons whose labels are the page titles. For
        // example, three items with hasNextPage true give four entries, the last being a
        // LoadMoreItem.
        if (panel.isCompact) {
            val compactItems = panel.content.items.map { item ->
                PagesPanelItemsAdapter.PagesPanelItem.CompactItem(
                    page = item.page,
                    linkText = item.page.title,
                )
            }.let {
                if (panel.content.pagination.hasNextPage) {
                    it + PagesPanelItemsAdapter.PagesPanelItem.LoadMoreItem(panel)
                } else {
                    it
                }
            }

            listAdapter.submitList(compactItems)
            // Passes null instead of the panel title, so compact rows get no heading text.
            title.setTextOrHide(null)
        } else {
            // The style matters only for non-compact panels. The when covers both enum values, so
            // it needs no else branch.
            val pageItems = when (nonCompactItemStyle) {
                NonCompactItemStyle.FULL -> panel.content.items.map { item ->
                    PagesPanelItemsAdapter.PagesPanelItem.FullPageItem(
                        page = item.page,
                    )
                }

                NonCompactItemStyle.LOGO -> panel.content.items.map { item ->
                    PagesPanelItemsAdapter.PagesPanelItem.LogoPageItem(
                        page = item.page,
                    )
                }
            }.let {
                if (panel.content.pagination.hasNextPage) {
                    it + PagesPanelItemsAdapter.PagesPanelItem.LoadMoreItem(panel)
                } else {
                    it
                }
            }

            listAdapter.submitList(pageItems)
            title.setTextOrHide(panel.title)
        }
    }

    /**
     * Chooses how a non-compact panel draws each page: as a card with name and background image,
     * or as a logo image only.
     */
    enum class NonCompactItemStyle {
        FULL, LOGO
    }

    /**
     * Turns PagesPanelItem entries into cells. selectedId is the genre id that compact buttons
     * compare against to mark one as selected.
     */
    class PagesPanelItemsAdapter(
        val trackingManager: TrackingManager,
        val onClick: (Asset) -> Unit,
        val onLoadMore: (String) -> Unit,
        val selectedId: String?,
    ) : ListAdapter<PagesPanelItemsAdapter.PagesPanelItem, RecyclerView.ViewHolder>(diffCallback) {
        /**
         * Holds the callbacks the adapter passes in; the click is wired up in onBindViewHolder,
         * not here.
         */
        class CompactViewHolder(
            val binding: CellGenreFilterButtonBinding,
            val trackingManager: TrackingManager,
            val onClick: (Asset) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root),
            ImpressionProvider {

            /**
             * Reset to null on every bind, so a recycled holder reports no impression left over
             * from an earlier item.
             */
            var assetMetaData: AssetMetaData? = null

            override fun getImpressions(): List<ImpressionEvent>? {
                return assetMetaData?.let { listOf(it.toImpressionEvent()) }
            }
        }

        class FullPageViewHolder(
            val binding: CellDiscoverPageItemBinding,
            val trackingManager: TrackingManager,
            val onClick: (Asset) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root),
            ImpressionProvider {
            var assetMetaData: AssetMetaData? = null

            override fun getImpressions(): List<ImpressionEvent>? {
                return assetMetaData?.let { listOf(it.toImpressionEvent()) }
            }
        }

        class LogoPageViewHolder(
            val binding: CellContentPageItemPageAssetBinding,
            val trackingManager: TrackingManager,
            val onClick: (Asset) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root),
            ImpressionProvider {
            var assetMetaData: AssetMetaData? = null

            override fun getImpressions(): List<ImpressionEvent>? {
                return assetMetaData?.let { listOf(it.toImpressionEvent()) }
            }
        }

        /**
         * Keeps the binding only for its root view. The request for more items is made when this
         * cell is bound, not when it is tapped.
         */
        class LoadMoreViewHolder(
            binding: CellContentPageItemLoadMoreBinding,
            val onLoadMore: (String) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root)

        /**
         * The item's enum id is the view type, which keeps getItemViewType and onCreateViewHolder
         * in agreement.
         */
        override fun getItemViewType(position: Int): Int = getItem(position).itemType.id

        /**
         * Each layout is inflated with attachToRoot false, because RecyclerView attaches item
         * views itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                PagesPanelItemType.FULL.id -> FullPageViewHolder(
                    binding = CellDiscoverPageItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    ),
                    trackingManager = trackingManager,
                    onClick = onClick,
                )

                PagesPanelItemType.LOGO.id -> LogoPageViewHolder(
                    binding = CellContentPageItemPageAssetBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    ),
                    trackingManager = trackingManager,
                    onClick = onClick,
                )

                PagesPanelItemType.COMPACT.id -> CompactViewHolder(
                    binding = CellGenreFilterButtonBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    ),
                    trackingManager = trackingManager,
                    onClick = onClick,
                )

                PagesPanelItemType.LOAD_MORE.id -> LoadMoreViewHolder(
                    binding = CellContentPageItemLoadMoreBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    ),
                    onLoadMore = onLoadMore,
                )

                else -> throw IllegalArgumentException("Unknown viewType: $viewType")
            }

        /**
         * Dispatches on the same view type used at creation, so the holder casts match the holder
         * built for that id.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                PagesPanelItemType.FULL.id -> {
                    (getItem(position) as PagesPanelItem.FullPageItem).let { item ->
                        (holder as FullPageViewHolder).run {
                            // Cleared before rebinding so stale metadata from a previous item
                            // cannot be reported.
                            assetMetaData = null
                            binding.apply {
                                // Fixes the card width from a dimension resource while the height
                                // wraps. This is set on every bind, not only at creation.
                                card.layoutParams =
                                    FrameLayout.LayoutParams(
                                        root.context.resources
                                            .getDimensionPixelSize(R.dimen.tv4_full_description_regular_card_width),
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                    )
                                card.setOnClickListener {
                                    onClick(item.page)
                                }
                                pageName.apply { text = item.page.title }
                                // A tint is applied only when the page's background image carries
                                // a color.
                                imageGradient.apply {
                                    item.page.images?.background?.color?.let {
                                        background.setTint(it)
                                    }
                                }

                                // The background image URL comes from the same background entry
                                // that supplied the tint.
                                ImageRender.loadRoundedCorners(
                                    context = root.context,
                                    view = image,
                                    url = item.page.images?.background?.url,
                                )
                            }
                        }
                    }
                }

                PagesPanelItemType.LOGO.id -> {
                    (getItem(position) as PagesPanelItem.LogoPageItem).let { item ->
                        (holder as LogoPageViewHolder).run {
                            assetMetaData = null
                            binding.apply {
                                // Logo tiles show only the page's logo image, with no title text.
                                container.setOnClickListener {
                                    onClick(item.page)
                                }

                                ImageRender.loadRoundedCorners(
                                    context = root.context,
                                    view = pageImage,
                                    url = item.page.images?.logo?.url,
                                )
                            }
                        }
                    }
                }

                PagesPanelItemType.COMPACT.id -> {
                    (getItem(position) as PagesPanelItem.CompactItem).let { item ->
                        (holder as CompactViewHolder).run {
                            assetMetaData = null
                            binding.apply {
                                buttonLabel.text = item.linkText
                                button.setOnClickListener {
                                    onClick(item.page)
                                }
                                // The comparison ignores case, so page id "Drama" matches
                                // selectedId "drama". A null selectedId is never equal to the
                                // non-null lowercased id, so no button is selected.
                                val isSelected =
                                    item.page.id.lowercase() == selectedId?.lowercase()

                                // The selected state drives the button's appearance, and the extra
                                // image is shown only on the matching button.
                                button.isSelected = isSelected
                                if (isSelected) {
                                    buttonImage.show()
                                } else {
                                    buttonImage.hide()
                                }
                            }
                        }
                    }
                }

                // Binding this position fires onLoadMore with the panel id. It fires again each
                // time RecyclerView rebinds the position, not just once.
                PagesPanelItemType.LOAD_MORE.id -> {
                    (getItem(position) as PagesPanelItem.LoadMoreItem).let { item ->
                        (holder as LoadMoreViewHolder).apply {
                            onLoadMore(item.panel.id)
                        }
                    }
                }

                else -> {
                    throw IllegalArgumentException("Unknown item type")
                }
            }
        }

        /**
         * Each subtype fixes its itemType, and that type decides the view type and holder used for
         * it.
         */
        sealed class PagesPanelItem(val itemType: PagesPanelItemType) {
            data class FullPageItem(val page: Page) : PagesPanelItem(PagesPanelItemType.FULL)

            data class LogoPageItem(val page: Page) : PagesPanelItem(PagesPanelItemType.LOGO)

            /**
             * linkText is the button label; bindPanel fills it with the page title.
             */
            data class CompactItem(
                val page: Page,
                val linkText: String,
            ) : PagesPanelItem(PagesPanelItemType.COMPACT)

            data class LoadMoreItem(
                val panel: PagesPanel,
            ) : PagesPanelItem(PagesPanelItemType.LOAD_MORE)
        }

        /**
         * These ids serve directly as RecyclerView view types, so they must stay distinct.
         */
        enum class PagesPanelItemType(val id: Int) {
            FULL(0),
            LOGO(1),
            COMPACT(2),
            LOAD_MORE(3);
        }

        companion object {
            /**
             * Only two LogoPageItems with equal page ids count as the same item. Every other pair
             * compares false, so full, compact and load-more entries are treated as removed and
             * reinserted whenever the list changes. areContentsTheSame relies on data-class
             * equality, comparing page, linkText or panel.
             */
            val diffCallback =
                object : DiffUtil.ItemCallback<PagesPanelItem>() {
                    override fun areItemsTheSame(oldItem: PagesPanelItem, newItem: PagesPanelItem) =
                        when {
                            newItem is PagesPanelItem.LogoPageItem && oldItem is PagesPanelItem.LogoPageItem -> newItem.page.id == oldItem.page.id
                            else -> false
                        }

                    override fun areContentsTheSame(oldItem: PagesPanelItem, newItem: PagesPanelItem) = newItem == oldItem
                }
        }
    }
}
