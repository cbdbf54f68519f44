/*
 * Turns a list of page links, optionally followed by a load-more entry, into RecyclerView cells
 * for a category page panel. Items are PagesPanelItem values, diffed through itemCallback.
 * getItemViewType maps each item to a PagePanelItemType id. onCreateViewHolder turns that id into
 * a full image cell, a compact button cell or a load-more cell, and onBindViewHolder wires each
 * cell's clicks, focus and content. The focus callback from bindPanel is copied into each holder
 * when the holder is created, so bindPanel must run before the first holders are built or they
 * keep the no-op.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.ViewGroup
import android.view.LayoutInflater
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.panel.PagesPanel
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.CellContentPageItemPageAssetBinding
import se.tv4.tv4playtab.databinding.CellFilterButtonBinding
import se.tv4.tv4playtab.databinding.CellTvCategoryPanelLoadingBinding

/**
 * compact picks the button-style cell for page items, and selectedId marks which page, if any, is
 * drawn as selected in that style.
 */
class PagesPanelAdapter(
    panelId: String,
    private val panelMetaData: PanelMetaData,
    private val onClicked: (Page) -> Unit,
    private val onLoadMore: (panelId: String) -> Unit,
    private val compact: Boolean,
    private val selectedId: String?,
) : CategoryPageAdapter<
    PagesPanelAdapter.PagesPanelItem,
    RecyclerView.ViewHolder,
    >(panelId, panelMetaData, itemCallback) {

    companion object {
        /**
         * Two items count as the same only when both are page items with equal page ids, so a
         * load-more item never matches and DiffUtil removes and reinserts it on each list change
         * instead of rebinding it in place.
         */
        val itemCallback = object : DiffUtil.ItemCallback<PagesPanelItem>() {
            override fun areItemsTheSame(oldItem: PagesPanelItem, newItem: PagesPanelItem): Boolean {
                if (oldItem is PagesPanelItem.PageAssetItem && newItem is PagesPanelItem.PageAssetItem) {
                    if (oldItem.page.id == newItem.page.id) {
                        return true
                    }
                }

                return false
            }

            override fun areContentsTheSame(oldItem: PagesPanelItem, newItem: PagesPanelItem): Boolean {
                // Equality of the item values decides rebinding, so a new link text or a changed
                // page for the same id rebinds the existing cell.
                return oldItem == newItem
            }
        }
    }

    enum class PagePanelItemType(val id: Int) {
        PAGE_ASSET(0), LOAD_MORE(1)
    }

    /**
     * Holds a no-op until bindPanel replaces it.
     */
    private var focusListener: (Int) -> Unit = {}

    /**
     * @param position (item position in the panel)/(0-indexed)
     */
    @Suppress("MagicNumber")
    override fun getItemViewType(position: Int): Int {
        // The when covers every subclass of the sealed item class, so adding a subclass forces a
        // new view type here.
        return when (getItem(position)) {
            is PagesPanelItem.PageAssetItem -> PagePanelItemType.PAGE_ASSET
            is PagesPanelItem.LoadMoreItem -> PagePanelItemType.LOAD_MORE
        }.id
    }

    override fun bindPanel(listener: (Int) -> Unit) {
        this.focusListener = listener
    }

    @Suppress("MagicNumber", "LongMethod")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Any viewType not produced by getItemViewType throws.
        return when (viewType) {
            // Page items share one view type id, so the compact flag alone decides between the
            // button cell and the image cell for the whole adapter.
            PagePanelItemType.PAGE_ASSET.id -> if (compact) {
                CompactViewHolder(
                    binding = CellFilterButtonBinding.inflate(layoutInflater, parent),
                    panelMetaData = panelMetaData,
                    onFocused = focusListener,
                    onClicked = onClicked,
                )
            } else {
                PageAssetViewHolder(
                    binding = CellContentPageItemPageAssetBinding.inflate(layoutInflater, parent),
                    panelMetaData = panelMetaData,
                    onFocused = focusListener,
                    onClicked = onClicked,
                )
            }
            PagePanelItemType.LOAD_MORE.id -> LoadMoreViewHolder(
                binding = CellTvCategoryPanelLoadingBinding.inflate(layoutInflater, parent),
                onLoadMore = onLoadMore,
            )
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PageAssetViewHolder -> {
                val page = (getItem(position) as PagesPanelItem.PageAssetItem).page
                with(holder.binding) {
                    // Listeners are set on every bind because holders are recycled across pages.
                    // The focus callback reads bindingAdapterPosition when focus arrives, so it
                    // reports the current position even after items move.
                    container.setOnClickListener { holder.onClicked(page) }
                    container.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) holder.onFocused(holder.bindingAdapterPosition)
                    }
                    // A page without images passes a null url here.
                    ImageRender.loadRoundedCorners(
                        context = rootLayout.context,
                        view = pageImage,
                        url = page.images?.image?.url,
                    )
                }
            }
            is CompactViewHolder -> {
                val compactItem = getItem(position) as PagesPanelItem.PageAssetItem
                val page = compactItem.page
                // Only the compact cell shows the link text; the full cell shows the image alone.
                val linkText = compactItem.linkText
                with(holder.binding) {
                    container.setOnClickListener { holder.onClicked(page) }
                    container.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) holder.onFocused(holder.bindingAdapterPosition)
                    }
                    buttonLabel.text = linkText
                    // The match ignores case under Locale.ROOT, so page id "Sport" with selectedId
                    // "sport" is selected, and a null selectedId never matches.
                    if (page.id.lowercase(Locale.ROOT) == selectedId?.lowercase(Locale.ROOT)) {
                        container.isSelected = true
                        buttonImage.show()
                    } else {
                        // Both branches set the selected state and the image visibility, so a
                        // recycled cell does not keep the selection of the page it showed before.
                        container.isSelected = false
                        buttonImage.hide()
                    }
                }
            }
            is LoadMoreViewHolder -> {
                // Binding this cell hands the panel's id to the holder's loadMore, so loading is
                // driven by the cell being bound rather than by a click.
                holder.loadMore((getItem(position) as PagesPanelItem.LoadMoreItem).panel.id)
            }
        }
    }

    sealed class PagesPanelItem(val type: PagePanelItemType) {
        data class PageAssetItem(val page: Page, val linkText: String) : PagesPanelItem(PagePanelItemType.PAGE_ASSET)
        data class LoadMoreItem(val panel: PagesPanel) : PagesPanelItem(PagePanelItemType.LOAD_MORE)
    }

    class PageAssetViewHolder(
        val binding: CellContentPageItemPageAssetBinding,
        panelMetaData: PanelMetaData,
        val onFocused: (Int) -> Unit,
        val onClicked: (Page) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {

        override fun getImpressions(): List<ImpressionEvent> {
            // Both entries are null, so this always returns an empty list.
            return listOfNotNull<ImpressionEvent>(null, null)
        }
    }

    class CompactViewHolder(
        val binding: CellFilterButtonBinding,
        panelMetaData: PanelMetaData,
        val onFocused: (Int) -> Unit,
        val onClicked: (Page) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {

        override fun getImpressions(): List<ImpressionEvent> {
            return listOfNotNull<ImpressionEvent>(null, null)
        }
    }
}
