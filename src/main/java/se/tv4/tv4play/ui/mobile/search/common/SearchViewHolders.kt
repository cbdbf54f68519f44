/*
 * Builds the cells of the search result list. The program, clip and sport event holders share one
 * pattern: setup derives tracking metadata from the item with searchAssetMetaData, keeps the
 * impression event that impression tracking reads through ImpressionProvider, binds title and
 * image, and sets a click listener carrying the item and a click event built from the same
 * metadata. The page and header holders only bind text and a click callback.
 */
package se.tv4.tv4play.ui.mobile.search.common

import androidx.recyclerview.widget.RecyclerView
import app.clicks.SwitchClickListener
import app.search.pages.SearchPageClickListener
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4playtab.databinding.CellLoadingMoreBinding
import se.tv4.tv4playtab.databinding.CellSearchHistorySectionHeaderBinding
import se.tv4.tv4playtab.databinding.CellSearchResultSimpleClipBinding
import se.tv4.tv4playtab.databinding.CellSearchResultSimplePageBinding
import se.tv4.tv4playtab.databinding.CellSearchResultSimpleProgramBinding
import se.tv4.tv4playtab.databinding.CellSearchResultSimpleSportEventBinding
import se.tv4.tv4playtab.databinding.CellSearchSectionHeaderBinding

/** The trailing cell shown while more results can be loaded; it has nothing to bind. */
class SearchLoadMoreViewHolder(val binding: CellLoadingMoreBinding) : RecyclerView.ViewHolder(binding.root)

/** Search results are tracked on the "/search" page, in the section they are listed under. */
private fun searchAssetMetaData(assetId: String, sectionTitle: String, searchQuery: String?) =
    AssetMetaData(PanelMetaData("/search", null, sectionTitle, -1), assetId, searchQuery)

class SearchSimpleProgramViewHolder(val binding: CellSearchResultSimpleProgramBinding) :
    RecyclerView.ViewHolder(binding.root), ImpressionProvider {
    /**
     * Null until setup has run, so getImpressions then gives null rather than an empty list.
     */
    var impressionEvent: ImpressionEvent.AssetImpressionEvent? = null

    /**
     * A one-element list for the item last passed to setup.
     */
    override fun getImpressions() = impressionEvent?.let { listOf(it) }

    /**
     * Must run on every bind because holders are reused: it overwrites the impression event and
     * the click listener, so tracking and clicks follow the current item and not an earlier one.
     */
    fun setup(item: SearchItem.SearchProgramItem, onClick: (SearchItem.SearchProgramItem, ClickEvent) -> Unit) {
        val assetMetaData = searchAssetMetaData(item.asset.id, item.sectionTitle, item.searchQuery)
        // The cast holds only while toImpressionEvent returns an asset impression for asset
        // metadata; any other subtype throws here.
        impressionEvent = assetMetaData.toImpressionEvent() as ImpressionEvent.AssetImpressionEvent
        binding.title.text = item.asset.title
        // Programs use the main 16:9 image, while clips and sport events below read other image
        // fields.
        ImageRender.loadImage(binding.root.context, binding.image, item.asset.images.main16x9.url)
        // The listener receives onClick, the item and a click event from the same metadata, so a
        // click reports the same page, section and query as the impression.
        binding.root.setOnClickListener(SwitchClickListener(9, onClick, item, assetMetaData.toClickEvent()))
    }
}

class SearchSimpleClipViewHolder(val binding: CellSearchResultSimpleClipBinding) :
    RecyclerView.ViewHolder(binding.root), ImpressionProvider {
    var impressionEvent: ImpressionEvent.AssetImpressionEvent? = null

    override fun getImpressions() = impressionEvent?.let { listOf(it) }

    fun setup(item: SearchItem.SearchClipItem, onClick: (SearchItem.SearchClipItem, ClickEvent) -> Unit) {
        val assetMetaData = searchAssetMetaData(item.asset.id, item.sectionTitle, item.searchQuery)
        // Same flow as the program holder, with the clip's fields.
        impressionEvent = assetMetaData.toImpressionEvent() as ImpressionEvent.AssetImpressionEvent
        binding.title.text = item.asset.title
        ImageRender.loadImage(binding.root.context, binding.image, item.asset.image16x9.url)
        binding.root.setOnClickListener(SwitchClickListener(8, onClick, item, assetMetaData.toClickEvent()))
    }
}

class SearchSimpleSportEventViewHolder(val binding: CellSearchResultSimpleSportEventBinding) :
    RecyclerView.ViewHolder(binding.root), ImpressionProvider {
    var impressionEvent: ImpressionEvent.AssetImpressionEvent? = null

    override fun getImpressions() = impressionEvent?.let { listOf(it) }

    fun setup(item: SearchItem.SearchSportEventItem, onClick: (SearchItem.SearchSportEventItem, ClickEvent) -> Unit) {
        val assetMetaData = searchAssetMetaData(item.asset.id, item.sectionTitle, item.searchQuery)
        // Same flow as the program holder, with the sport event's fields.
        impressionEvent = assetMetaData.toImpressionEvent() as ImpressionEvent.AssetImpressionEvent
        binding.title.text = item.asset.title
        ImageRender.loadImage(binding.root.context, binding.image, item.asset.image.url)
        binding.root.setOnClickListener(SwitchClickListener(10, onClick, item, assetMetaData.toClickEvent()))
    }
}

/**
 * Not an ImpressionProvider, so page hits yield no impressions through this holder, and onClick
 * receives only the item, with no click event.
 */
class SearchSimplePageViewHolder(val binding: CellSearchResultSimplePageBinding) : RecyclerView.ViewHolder(binding.root) {
    fun setup(item: SearchItem.SearchPageItem, onClick: (SearchItem.SearchPageItem) -> Unit) {
        binding.title.text = item.page.title
        ImageRender.loadImage(binding.root.context, binding.image, item.page.images?.image?.url)
        binding.root.setOnClickListener(SearchPageClickListener(onClick, item, 0))
    }
}

class SearchSectionHeaderViewHolder(val binding: CellSearchSectionHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Only the title is bound; the header has no click handling.
     */
    fun render(item: SearchItem.SearchSectionHeader) {
        binding.title.text = item.sectionTitle
    }
}

class SearchHistorySectionHeaderViewHolder(val binding: CellSearchHistorySectionHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
    fun setupClearHistoryButton(item: SearchItem.SearchHistorySectionHeader, onClearHistory: () -> Unit) {
        binding.title.text = item.sectionTitle
        // Each call replaces the earlier listener, so a reused header triggers only the latest
        // callback.
        binding.clearButton.setOnClickListener { onClearHistory() }
    }
}
