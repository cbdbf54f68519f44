/*
 * An episodes panel is shown as a list of rows, each an episode card, an upcoming-episode card or
 * a load-more cell. getItemViewType gives each item its type id, onCreateViewHolder builds the
 * matching holder from that id, and onBindViewHolder casts the item to the subclass that goes with
 * the holder and sets up its callbacks. Episode holders keep asset metadata from their latest bind
 * so they can report impressions. List changes are diffed with the companion callback, which is
 * passed to the superclass with the panel id and metadata.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.TimeZone
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.UpcomingEpisode
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.bindEpisode
import se.tv4.tv4play.ui.common.widgets.cards.bindUpcomingEpisode
import se.tv4.tv4play.ui.tv.page.CarouselItemCallback
import se.tv4.tv4playtab.databinding.CellTvCategoryPanelLoadingBinding
import tracking.ClickEventTracker

/**
 * Adapter for an episodes panel (a season on the content page, the episode row in the player).
 * Each row is an episode card, an upcoming-episode card or a load-more cell.
 */
class EpisodesPanelAdapter(
    panelId: String,
    private val panelMetaData: PanelMetaData,
    private val onEpisodeClicked: (Episode) -> Unit,
    private val onEpisodeLongClicked: (Episode) -> Unit,
    private val onLoadMore: (String) -> Unit,
    private val trackingManager: TrackingManager,
    private val hasUnlockedContent: Boolean,
) : CategoryPageAdapter<EpisodesPanelAdapter.EpisodePanelItem, RecyclerView.ViewHolder>(panelId, panelMetaData, callback) {

    /**
     * Does nothing, so nothing here is bound at panel level.
     */
    override fun bindPanel(item: (Int) -> Unit) = Unit

    /**
     * The returned id must be one that onCreateViewHolder handles, and every EpisodePanelItemType
     * id is.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).itemType.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any id that is not one of the three enum ids throws, so a new item type needs a new
        // branch here.
        return when (viewType) {
            // Focus is forwarded to onFocusedPositionChanged with the position the holder reports.
            EpisodePanelItemType.EPISODE.id -> EpisodeViewHolder(
                TV4FullDescriptionCard(parent.context, attachToParent = false),
                panelMetaData,
                { position -> onFocusedPositionChanged(position) },
                onEpisodeClicked,
                onEpisodeLongClicked,
                trackingManager,
            )
            EpisodePanelItemType.UPCOMING_EPISODE.id -> UpcomingEpisodeViewHolder(
                TV4FullDescriptionCard(parent.context, attachToParent = false),
                { position -> onFocusedPositionChanged(position) },
            )
            EpisodePanelItemType.LOAD_MORE.id -> LoadMoreViewHolder(
                CellTvCategoryPanelLoadingBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                onLoadMore
            )
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast below holds because the holder was built from this item's own type id, so an
        // EpisodeViewHolder only ever sits at an EpisodeItem.
        when (holder) {
            is EpisodeViewHolder -> {
                val episode = (getItem(position) as EpisodePanelItem.EpisodeItem).episode
                // Rebuilt on each bind so impressions report the episode now shown in this
                // recycled holder.
                holder.assetMetaData = holder.panelMetaData.createAssetMetaData(episode, null)
                // The click event is tracked only once assetMetaData is set, and the episode
                // callback runs either way.
                holder.card.onCardClicked = {
                    holder.assetMetaData?.let {
                        val event = it.toClickEvent()
                        ClickEventTracker.trackClick(holder.tracker, event, "clickEvent", event)
                    }
                    holder.onEpisodeClicked(episode)
                }
                holder.card.onCardLongClicked = { holder.onEpisodeLongClicked(episode) }
                // bindingAdapterPosition is read when focus arrives rather than at bind time, so
                // it still matches the row after items above it are inserted or removed.
                holder.card.onCardFocusChange = { hasFocus ->
                    if (hasFocus) holder.onViewHolderFocused(holder.bindingAdapterPosition)
                }
                // The calendar is passed as a lambda, so bindEpisode gets a UTC calendar whenever
                // it calls for one.
                holder.card.bindEpisode(episode) { Calendar.getInstance(TimeZone.getTimeZone("UTC")) }
            }
            is UpcomingEpisodeViewHolder -> {
                val upcomingEpisode = (getItem(position) as EpisodePanelItem.UpcomingEpisodeItem).upcomingEpisode
                holder.card.onCardFocusChange = { hasFocus ->
                    if (hasFocus) holder.onViewHolderFocused(holder.bindingAdapterPosition)
                }
                holder.card.bindUpcomingEpisode(upcomingEpisode, true)
            }
            is LoadMoreViewHolder -> {
                // Binding this row is what calls the holder's loadMore with the panel's id, so
                // scrolling it into view is enough to start it.
                val item = getItem(position) as EpisodePanelItem.LoadMoreItem
                holder.loadMore(item.panel.id)
            }
        }
    }

    class EpisodeViewHolder(
        val card: TV4FullDescriptionCard,
        val panelMetaData: PanelMetaData,
        val onViewHolderFocused: (Int) -> Unit,
        val onEpisodeClicked: (Episode) -> Unit,
        val onEpisodeLongClicked: (Episode) -> Unit,
        val tracker: TrackingManager,
    ) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {

        /** Null until the first bind; getImpressions reports nothing until then. */
        var assetMetaData: AssetMetaData? = null

        /**
         * Without a bind there is no metadata and null is returned; otherwise the list holds two
         * events, the panel's first and then the asset's.
         */
        override fun getImpressions(): List<ImpressionEvent>? {
            val assetMetaData = assetMetaData ?: return null
            return listOf(assetMetaData.panelMetaData.toImpressionEvent(), assetMetaData.toImpressionEvent())
        }
    }

    class UpcomingEpisodeViewHolder(
        val card: TV4FullDescriptionCard,
        val onViewHolderFocused: (Int) -> Unit,
    ) : RecyclerView.ViewHolder(card.bindingRoot)

    /**
     * Each subclass fixes its own itemType, so an item cannot carry a view type that does not fit
     * its data.
     */
    sealed class EpisodePanelItem(val itemType: EpisodePanelItemType) {
        data class EpisodeItem(val episode: Episode) : EpisodePanelItem(EpisodePanelItemType.EPISODE)
        data class UpcomingEpisodeItem(val upcomingEpisode: UpcomingEpisode) :
            EpisodePanelItem(EpisodePanelItemType.UPCOMING_EPISODE)
        data class LoadMoreItem(val panel: EpisodesPanel) : EpisodePanelItem(EpisodePanelItemType.LOAD_MORE)
    }

    /** The view types; onCreateViewHolder picks the holder by id, so they must stay unique. */
    enum class EpisodePanelItemType(val id: Int) {
        EPISODE(0),
        LOAD_MORE(1),
        UPCOMING_EPISODE(2),
    }

    companion object {
        val callback = object : DiffUtil.ItemCallback<EpisodePanelItem>() {
            // Episodes are matched by episode id and upcoming episodes by their id. Two load-more
            // items, or items of different types, never match, so an old load-more row is removed
            // and a new one inserted, which binds it again.
            override fun areItemsTheSame(oldItem: EpisodePanelItem, newItem: EpisodePanelItem): Boolean = when {
                oldItem is EpisodePanelItem.EpisodeItem && newItem is EpisodePanelItem.EpisodeItem ->
                    oldItem.episode.id == newItem.episode.id
                oldItem is EpisodePanelItem.UpcomingEpisodeItem && newItem is EpisodePanelItem.UpcomingEpisodeItem ->
                    oldItem.upcomingEpisode.id == newItem.upcomingEpisode.id
                else -> false
            }

            // Items of the same data class are equal only when all their fields are equal, so any
            // change to an episode rebinds its row.
            override fun areContentsTheSame(oldItem: EpisodePanelItem, newItem: EpisodePanelItem) = oldItem == newItem
        }
    }
}
