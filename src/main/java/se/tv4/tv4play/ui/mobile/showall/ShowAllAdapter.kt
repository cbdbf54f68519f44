/*
 * Shows movies, series, episodes, clips and sport events in a RecyclerView list, optionally ending
 * with a load-more cell. Callers submit a list of ShowAllItem. getItemViewType reads each item's
 * stored type id, onCreateViewHolder turns that id into one of six holder kinds, and
 * onBindViewHolder casts the holder back by item subclass, so each subclass's id must match the
 * branch that builds its holder. Binding wires card clicks to the constructor callbacks and stores
 * the item in its holder, where getImpressions reads the tracking data. diffCallback matches items
 * by subclass and content id.
 */
package se.tv4.tv4play.ui.mobile.showall

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.widgets.cards.bindClip
import se.tv4.tv4play.ui.common.widgets.cards.bindEpisodeDescription
import se.tv4.tv4play.ui.common.widgets.cards.bindSportEvent
import se.tv4.tv4play.ui.common.widgets.labels.bindMovie
import se.tv4.tv4play.ui.common.widgets.labels.bindSeries
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig
import se.tv4.tv4play.ui.mobile.contextmenu.episodeToContextMenuConfig
import se.tv4.tv4play.ui.mobile.page.adapter.holders.LoadMoreViewHolder
import se.tv4.tv4playtab.databinding.CellShowAllPlayableItemBinding
import se.tv4.tv4playtab.databinding.CellShowAllProgramItemBinding

/**
 * Movie and series cards call onOpenProgram, while episode, clip and sport event cards call
 * onOpenPlayer. Only episode and clip cards get a more-options button, which calls
 * onOpenMoreOptions. onLoadMorePanelItems goes unchanged to the load-more holder.
 */
class ShowAllAdapter(
    private val trackingManager: TrackingManager,
    impressionCache: ImpressionCache,
    internal val onOpenProgram: (ShowAllItem) -> Unit,
    internal val onOpenPlayer: (ShowAllItem) -> Unit,
    internal val onOpenMoreOptions: (ShowAllItem) -> Unit,
    private val onLoadMorePanelItems: () -> Unit,
) : ListAdapter<ShowAllAdapter.ShowAllItem, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Each id doubles as a RecyclerView view type, so the ids must stay distinct: getItemViewType
     * returns them and onCreateViewHolder picks a holder by them.
     */
    enum class ShowAllItemType(val id: Int) {
        ITEM_TYPE_MOVIE(0),
        ITEM_TYPE_SERIES(1),
        ITEM_TYPE_EPISODE(2),
        ITEM_TYPE_CLIP(3),
        ITEM_TYPE_SPORT_EVENT(4),
        ITEM_TYPE_LOAD_MORE(5),
    }

    /**
     * itemType is the view type handed to RecyclerView; every data subclass fixes it from
     * ShowAllItemType.
     */
    sealed class ShowAllItem(internal val itemType: Int) {
        data class MovieItem(val movie: Movie, val tracking: AssetMetaData?) :
            ShowAllItem(ShowAllItemType.ITEM_TYPE_MOVIE.id)
        data class SeriesItem(val series: Series, val tracking: AssetMetaData?) :
            ShowAllItem(ShowAllItemType.ITEM_TYPE_SERIES.id)
        data class EpisodeItem(val episode: Episode, val tracking: AssetMetaData?) :
            ShowAllItem(ShowAllItemType.ITEM_TYPE_EPISODE.id)
        data class ClipItem(val clip: Clip, val tracking: AssetMetaData?) :
            ShowAllItem(ShowAllItemType.ITEM_TYPE_CLIP.id)
        data class SportEventItem(val sportEvent: SportEvent, val tracking: AssetMetaData?) :
            ShowAllItem(ShowAllItemType.ITEM_TYPE_SPORT_EVENT.id)

        /**
         * Unlike the other subclasses, this one takes its type from the caller, and only
         * ITEM_TYPE_LOAD_MORE.id (5) leads to a LoadMoreViewHolder. An id of 0 to 4 would create a
         * content holder, and the cast in onBindViewHolder would then throw. Any other id throws
         * IllegalStateException in onCreateViewHolder. It is not a data class, so two instances
         * are equal only if they are the same object.
         */
        class LoadMoreItem(itemType: Int) : ShowAllItem(itemType)

        /** The id a click opens: the asset id for a clip, the id for any other item. */
        internal val openId: String
            get() = when (this) {
                is MovieItem -> movie.id
                is SeriesItem -> series.id
                is EpisodeItem -> episode.id
                is ClipItem -> clip.id
                is SportEventItem -> sportEvent.id
                is LoadMoreItem -> ""
            }

        /** The more-options menu of an episode or clip; other items have none. */
        internal val contextMenuConfig: ContextMenuConfig?
            get() = when (this) {
                is EpisodeItem -> episodeToContextMenuConfig(episode)
                is ClipItem -> clipToContextMenuConfig(clip)
                else -> null
            }
    }

    /**
     * Returns the id stored on the item with no lookup, so the holder kind depends only on which
     * subclass, or which LoadMoreItem id, sits at this position.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).itemType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // lateinit is safe to read at the return because every branch of the when either assigns
        // viewHolder or throws.
        lateinit var viewHolder: RecyclerView.ViewHolder

        when (viewType) {
            // Movies and series share the program-item layout; the other three content kinds share
            // the playable-item layout.
            ShowAllItemType.ITEM_TYPE_MOVIE.id -> {
                viewHolder = MovieViewHolder(
                    CellShowAllProgramItemBinding.inflate(inflater, parent, false),
                    trackingManager,
                    { onOpenProgram(it) }
                )
            }
            ShowAllItemType.ITEM_TYPE_SERIES.id -> {
                viewHolder = SeriesViewHolder(
                    CellShowAllProgramItemBinding.inflate(inflater, parent, false),
                    trackingManager,
                    { onOpenProgram(it) }
                )
            }
            // Episode and clip holders take a second callback for the more button; the sport event
            // holder has none.
            ShowAllItemType.ITEM_TYPE_EPISODE.id -> {
                viewHolder = EpisodeViewHolder(
                    CellShowAllPlayableItemBinding.inflate(inflater, parent, false),
                    trackingManager,
                    { onOpenPlayer(it) },
                    { onOpenMoreOptions(it) }
                )
            }
            ShowAllItemType.ITEM_TYPE_CLIP.id -> {
                viewHolder = ClipViewHolder(
                    CellShowAllPlayableItemBinding.inflate(inflater, parent, false),
                    trackingManager,
                    { onOpenPlayer(it) },
                    { onOpenMoreOptions(it) }
                )
            }
            ShowAllItemType.ITEM_TYPE_SPORT_EVENT.id -> {
                viewHolder = SportEventViewHolder(
                    CellShowAllPlayableItemBinding.inflate(inflater, parent, false),
                    trackingManager,
                    { onOpenPlayer(it) }
                )
            }
            ShowAllItemType.ITEM_TYPE_LOAD_MORE.id -> {
                viewHolder = LoadMoreViewHolder(
                    inflater.inflate(R.layout.cell_category_page_load_more, parent, false),
                    onLoadMorePanelItems
                )
            }
            else -> {
                // Reached for any id outside 0 to 5, such as a LoadMoreItem built with 9.
                throw IllegalStateException("Unknown item type $viewType")
            }
        }

        return viewHolder
    }

    /**
     * The cast in each branch holds because getItemViewType gave this position the view type whose
     * holder matches the item subclass.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is ShowAllItem.MovieItem -> {
                (holder as MovieViewHolder).item = item
                 // The click lambda is reset on every bind, because a recycled holder would
                 // otherwise report the item it showed before. Movies get a live clock that is
                 // read on each call.
                 with(holder.binding.card) {
                     onCardClicked = { holder.onClick(item) }
                     bindMovie(
                         item.movie,
                         provideNowUtc = { System.currentTimeMillis() }
                     )
                 }
            }
            is ShowAllItem.SeriesItem -> {
                (holder as SeriesViewHolder).item = item
                // Series cards are bound without a time supplier.
                with(holder.binding.card) {
                    onCardClicked = { holder.onClick(item) }
                    bindSeries(
                        item.series
                    )
                }
            }
            is ShowAllItem.EpisodeItem -> {
                (holder as EpisodeViewHolder).item = item
                // Both the card and its more button capture this bind's item, so the callbacks
                // receive the episode currently shown.
                with(holder.binding.card) {
                    onCardClicked = { holder.onClick(item) }
                    onCardMoreButtonClicked = { holder.onMoreClick(item) }
                    bindEpisodeDescription(
                        item.episode,
                        provideNowUtc = ShowAllTimestampSupplier(0),
                        showSeriesTitle = true,
                        showProgress = true,
                    )
                }
            }
            is ShowAllItem.ClipItem -> {
                (holder as ClipViewHolder).item = item
                // showMoreAction = true is passed explicitly, and the more button is wired to
                // onMoreClick as for episodes.
                with(holder.binding.card) {
                    onCardClicked = { holder.onClick(item) }
                    onCardMoreButtonClicked = { holder.onMoreClick(item) }
                    bindClip(
                        clip = item.clip,
                        showMoreAction = true,
                        provideNowUtc = ShowAllTimestampSupplier(1)
                    )
                }
            }
            is ShowAllItem.SportEventItem -> {
                (holder as SportEventViewHolder).item = item
                // Sport events wire only the card click; no more-options handler is set.
                with(holder.binding.card) {
                    onCardClicked = { holder.onClick(item) }
                    bindSportEvent(
                        item.sportEvent,
                        provideNowUtc = ShowAllTimestampSupplier(2),
                    )
                }
            }
            is ShowAllItem.LoadMoreItem -> {
                (holder as LoadMoreViewHolder).bind()
            }
        }
    }

    /**
     * item starts as null and is set on each bind in onBindViewHolder. Until the first bind,
     * getImpressions returns an empty list.
     */
    class MovieViewHolder(
        val binding: CellShowAllProgramItemBinding,
        val trackingManager: TrackingManager,
        val onClick: (ShowAllItem) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        var item: ShowAllItem.MovieItem? = null

        /**
         * Yields one impression event when the bound item has tracking metadata and an empty list
         * otherwise. For example, a MovieItem with tracking = null produces no impression.
         */
        override fun getImpressions() = item?.tracking?.let { listOf(it.toImpressionEvent()) } ?: emptyList()
    }

    class SeriesViewHolder(
        val binding: CellShowAllProgramItemBinding,
        val trackingManager: TrackingManager,
        val onClick: (ShowAllItem) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        var item: ShowAllItem.SeriesItem? = null

        /**
         * Same rule as for movies: one event from non-null tracking, otherwise none.
         */
        override fun getImpressions() = item?.tracking?.let { listOf(it.toImpressionEvent()) } ?: emptyList()
    }

    class EpisodeViewHolder(
        val binding: CellShowAllPlayableItemBinding,
        val trackingManager: TrackingManager,
        val onClick: (ShowAllItem) -> Unit,
        val onMoreClick: (ShowAllItem) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        var item: ShowAllItem.EpisodeItem? = null

        /**
         * Reads the episode stored at bind time, so impressions follow the holder's current
         * content after recycling.
         */
        override fun getImpressions() = item?.tracking?.let { listOf(it.toImpressionEvent()) } ?: emptyList()
    }

    class ClipViewHolder(
        val binding: CellShowAllPlayableItemBinding,
        val trackingManager: TrackingManager,
        val onClick: (ShowAllItem) -> Unit,
        val onMoreClick: (ShowAllItem) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        var item: ShowAllItem.ClipItem? = null

        /**
         * One impression for a clip with tracking, none without.
         */
        override fun getImpressions() = item?.tracking?.let { listOf(it.toImpressionEvent()) } ?: emptyList()
    }

    class SportEventViewHolder(
        val binding: CellShowAllPlayableItemBinding,
        val trackingManager: TrackingManager,
        val onClick: (ShowAllItem) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
        var item: ShowAllItem.SportEventItem? = null

        /**
         * One impression for a sport event with tracking, none without.
         */
        override fun getImpressions() = item?.tracking?.let { listOf(it.toImpressionEvent()) } ?: emptyList()
    }

    companion object {
        /**
         * ListAdapter runs this callback off the main thread to work out which rows moved,
         * changed, were added or were removed between the old and new lists.
         */
        val diffCallback = object : DiffUtil.ItemCallback<ShowAllItem>() {
            override fun areContentsTheSame(
                oldItem: ShowAllItem,
                newItem: ShowAllItem
            ): Boolean {
                // For the data subclasses, equals compares both the content object and the
                // tracking metadata. A change in either rebinds the row, while its identity is
                // kept. For LoadMoreItem, equals falls back to identity.
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                oldItem: ShowAllItem,
                newItem: ShowAllItem
            ): Boolean {
                // Identity means same subclass and same content id. For example, an old
                // EpisodeItem with id "e1" and a new EpisodeItem with id "e1" match even if their
                // tracking differs, but an EpisodeItem and a ClipItem sharing id "e1" do not. A
                // LoadMoreItem reaches the else branch, so it never matches, not even itself. On
                // every submitted list it is treated as removed and re-inserted.
                return when {
                    oldItem is ShowAllItem.MovieItem && newItem is ShowAllItem.MovieItem
                    -> oldItem.movie.id == newItem.movie.id

                    oldItem is ShowAllItem.SeriesItem && newItem is ShowAllItem.SeriesItem
                    -> oldItem.series.id == newItem.series.id

                    oldItem is ShowAllItem.EpisodeItem && newItem is ShowAllItem.EpisodeItem
                    -> oldItem.episode.id == newItem.episode.id

                    oldItem is ShowAllItem.ClipItem && newItem is ShowAllItem.ClipItem
                    -> oldItem.clip.id == newItem.clip.id

                    oldItem is ShowAllItem.SportEventItem && newItem is ShowAllItem.SportEventItem
                    -> oldItem.sportEvent.id == newItem.sportEvent.id
                    else -> false
                }
            }
        }
    }
}
