/*
 * Drives the RecyclerView of a content details page. A ListAdapter holds a list of CdpPageItem
 * rows and maps each row to a view type through its itemType. For each type it creates the
 * matching holder, then binds the row to it. Screen actions leave through the constructor lambdas,
 * which holders get either directly or through helper objects built from this adapter and a
 * number. diffCallback decides row identity and rebinding, so submitting a new list redraws only
 * rows whose identity matches and whose contents differ. A row's subclass and its view type must
 * agree, because binding casts the holder without checking.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.domain.model.content.series.SortOrder
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.DetailsViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.EliminationPollViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.EpisodeViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.EpisodesHeaderViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.EpisodesLoadingMoreViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.MovieHeaderViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.SeriesHeaderViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.SimilarTitleViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.SportEventHeaderViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.SurveyPollViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.TabsViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.UpcomingEpisodeViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.UpcomingUpsellEpisodeViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.UpsellEpisodeViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.VotingMessageViewHolder
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItemType
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ClipsPanelViewHolder

/**
 * Parameters marked internal can be read by other code in the module. Several holders are handed
 * the adapter itself rather than single lambdas. onStartPlayback, onStartTrailerPlayback,
 * onSeasonOrderClicked and onOpenContextMenu are never called directly in this class's own code.
 */
class CdpPageAdapter(
    private val impressionTracker: TrackingManager,
    private val impressionCache: ImpressionCache,
    private val isTablet: Boolean,
    private val onTabClicked: (CdpPageTab) -> Unit,
    private val onSeasonSelectorClicked: () -> Unit,
    internal val onSeasonOrderClicked: (sortOrder: SortOrder) -> Unit,
    private val onLoadMoreClips: (assetId: String) -> Unit,
    private val onLoadMoreEpisodes: () -> Unit,
    internal val onStartPlayback: (assetId: String, autoPlay: Boolean, panelName: String?) -> Unit,
    internal val onStartTrailerPlayback: (assetId: String) -> Unit,
    internal val onOpenShowAll: (showAllTopic: String) -> Unit,
    internal val onOpenContextMenu: (contextMenuConfig: ContextMenuConfig, panelName: String) -> Unit,
    private val onOpenCdp: (clickedItem: RecommendedAsset, clickEvent: ClickEvent?) -> Unit,
    private val onOpenPage: (relativeUrl: String, pageType: PageType, panelName: String?) -> Unit,
    private val onToggleFavourite: (programId: String) -> Unit,
    private val onCheckIfLoggedIn: () -> Boolean,
    private val onPollOptionSelected: (pollId: String, optionId: String) -> Unit,
    private val onSurveyPollVotePlaced: (pollId: String, optionId: String) -> Unit,
    private val onOpenUpsellMessage: (tier: String?) -> Unit
) : ListAdapter<CdpPageItem, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Read only when a survey poll holder is created, and passed to it as a value, so it must be
     * set before that row first appears. Changing it later does not reach holders that already
     * exist, and recycled holders keep the value they were built with.
     */
    var surveyPollIndex: Int? = null

    /**
     * The view type comes from the row's itemType, so onCreateViewHolder needs a branch for every
     * viewType a CdpPageItemType can return, otherwise it throws IllegalArgumentException.
     */
    override fun getItemViewType(position: Int) = getItem(position).itemType.viewType

    /**
     * Runs for new rows, for rows whose contents changed and for recycled holders. The tabs branch
     * builds a fresh click lambda on every bind, which maps the clicked entry to its tab before
     * calling onTabClicked.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast assumes the holder was created for this row's view type, so a row whose
        // itemType points at another holder's type fails here with ClassCastException. Clips
        // panels pass null as the third argument of bindPanel.
        when (val item = getItem(position)) {
            is CdpPageItem.MovieHeaderItem -> (holder as MovieHeaderViewHolder).bind(item)
            is CdpPageItem.SeriesHeaderItem -> (holder as SeriesHeaderViewHolder).bind(item)
            is CdpPageItem.SportEventHeaderItem -> (holder as SportEventHeaderViewHolder).bind(item)
            is CdpPageItem.TabsItem -> (holder as TabsViewHolder).bindTabs(item) { onTabClicked(it.tab) }
            is CdpPageItem.SimilarTitlesItem -> (holder as SimilarTitleViewHolder).bind(item)
            is CdpPageItem.DetailsItem -> (holder as DetailsViewHolder).bind(item)
            is CdpPageItem.ClipsPanelItem -> (holder as ClipsPanelViewHolder).bindPanel(item.panel, item.panelMetaData, null)
            is CdpPageItem.EpisodesHeaderItem -> (holder as EpisodesHeaderViewHolder).bind(item)
            is CdpPageItem.EpisodeItem -> (holder as EpisodeViewHolder).bindEpisode(item)
            is CdpPageItem.UpsellEpisodeItem -> (holder as UpsellEpisodeViewHolder).bind(item)
            // Binding the loading row requests the next page of episodes
            is CdpPageItem.EpisodesLoadingMoreItem -> (holder as EpisodesLoadingMoreViewHolder).onLoadMoreEpisodes()
            is CdpPageItem.UpcomingEpisodeItem -> (holder as UpcomingEpisodeViewHolder).bind(item)
            is CdpPageItem.UpcomingUpsellEpisodeItem -> (holder as UpcomingUpsellEpisodeViewHolder).bind(item)
            is CdpPageItem.EliminationPollItem -> (holder as EliminationPollViewHolder).bind(item)
            is CdpPageItem.SurveyPollItem -> (holder as SurveyPollViewHolder).bindSurveyPollItem(item)
            is CdpPageItem.VotingMessageItem -> (holder as VotingMessageViewHolder).bind(item)
        }
    }

    /**
     * Picks the holder by comparing viewType against each CdpPageItemType in turn, and the first
     * match wins.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // One inflater from the parent's context serves the branches, and every layout is inflated
        // with attachToRoot false because RecyclerView attaches the item view itself.
        val layoutInflater = LayoutInflater.from(parent.context)
        return when {
            // Movie and series headers share one layout and the same three plain lambdas. They
            // differ only in the numbers given to their two helper objects: 0 and 1 for movies, 1
            // and 2 for series.
            viewType == CdpPageItemType.MOVIE_HEADER.viewType -> MovieHeaderViewHolder(
                CdpPageCallbacks(this, 0),
                CdpPageAdapterCallbacks(this, 1),
                onToggleFavourite,
                onOpenUpsellMessage,
                onCheckIfLoggedIn,
                layoutInflater.inflate(R.layout.cell_cdp_series_movie_header, parent, false)
            )

            viewType == CdpPageItemType.SERIES_HEADER.viewType -> SeriesHeaderViewHolder(
                CdpPageCallbacks(this, 1),
                CdpPageAdapterCallbacks(this, 2),
                onToggleFavourite,
                onOpenUpsellMessage,
                onCheckIfLoggedIn,
                layoutInflater.inflate(R.layout.cell_cdp_series_movie_header, parent, false)
            )

            // Both sport event actions go through onStartPlayback. Playing normally passes
            // autoPlay = false and playing from the start passes true.
            viewType == CdpPageItemType.SPORT_EVENT_HEADER.viewType -> SportEventHeaderViewHolder(
                CdpPageAdapterCallbacks(this, 3),
                CdpPageAdapterCallbacks(this, 4),
                onOpenUpsellMessage,
                onCheckIfLoggedIn,
                layoutInflater.inflate(R.layout.cell_cdp_sport_event_header, parent, false)
            )

            // Tabs holders get no callbacks at creation, because onBindViewHolder supplies the
            // click handler on each bind.
            viewType == CdpPageItemType.TABS.viewType -> TabsViewHolder(
                layoutInflater.inflate(R.layout.cell_cdp_tabs, parent, false)
            )

            // Similar title holders receive onOpenCdp and onOpenPage directly, unwrapped.
            viewType == CdpPageItemType.SIMILAR_TITLE.viewType -> SimilarTitleViewHolder(
                layoutInflater.inflate(R.layout.cell_cdp_similar_title, parent, false),
                onOpenCdp,
                onOpenPage
            )

            viewType == CdpPageItemType.DETAILS.viewType -> DetailsViewHolder(
                layoutInflater.inflate(R.layout.cell_cdp_details, parent, false)
            )

            // Clip taps and the more button go through CdpPanelActionHandler with the panel title
            // as the panel name.
            viewType == CdpPageItemType.CLIP_PANEL.viewType -> ClipsPanelViewHolder(
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_content_page_items_panel, parent, false),
                trackingManager = impressionTracker,
                impressionCache = impressionCache,
                onShowAllClick = { _, panel -> onOpenShowAll(panel.id) },
                onItemClick = { panel, clip, _ -> CdpPanelActionHandler(this, 0)(clip.id, panel.title, panel.id) },
                onItemMoreClick = { panel, clip, _ ->
                    CdpPanelActionHandler(this, 1)(clipToContextMenuConfig(clip), panel.title, panel.id)
                },
                onLoadMorePanelItems = onLoadMoreClips
            )

            // The episodes header takes onSeasonSelectorClicked as is, plus a helper object built
            // from this adapter with number 5.
            viewType == CdpPageItemType.EPISODES_HEADER.viewType -> EpisodesHeaderViewHolder(
                layoutInflater.inflate(R.layout.cell_cdp_episodes_header, parent, false),
                onSeasonSelectorClicked,
                CdpPageAdapterCallbacks(this, 5)
            )

            // Tapping an episode always starts playback with autoPlay = false.
            viewType == CdpPageItemType.EPISODE.viewType -> EpisodeViewHolder(
                layoutInflater.inflate(R.layout.cell_cdp_episode_item, parent, false),
                isTablet,
                CdpPageAdapterCallbacks(this, 0),
                onOpenUpsellMessage
            )
            // Upsell episode holders receive onOpenUpsellMessage and no other callback.
            viewType == CdpPageItemType.UPSELL_EPISODE.viewType -> UpsellEpisodeViewHolder(
                layoutInflater.inflate(R.layout.cell_cdp_upsell_episode, parent, false),
                onOpenUpsellMessage
            )

            // Upcoming upsell rows reuse the upcoming episode layout, and like the plain upcoming
            // holder they receive only onOpenUpsellMessage.
            viewType == CdpPageItemType.UPCOMING_UPSELL_EPISODE.viewType -> UpcomingUpsellEpisodeViewHolder(
                layoutInflater.inflate(R.layout.cell_cdp_upcoming_episode, parent, false),
                onOpenUpsellMessage
            )

            // Since binding this row is a request, a list update that keeps its identity and
            // contents unchanged sends no new request. Scrolling the row out of view and back, or
            // a new row for another season, sends another.
            viewType == CdpPageItemType.EPISODE_LOADING_MORE.viewType -> EpisodesLoadingMoreViewHolder(
                itemView = layoutInflater.inflate(R.layout.cell_loading_more, parent, false),
                onLoadMoreEpisodes = onLoadMoreEpisodes
            )

            viewType == CdpPageItemType.UPCOMING_EPISODE.viewType -> UpcomingEpisodeViewHolder(
                itemView = layoutInflater.inflate(R.layout.cell_cdp_upcoming_episode, parent, false)
                , onOpenUpsellMessage
            )

            // Elimination and survey polls both report a picked option through the same
            // onPollOptionSelected lambda.
            viewType == CdpPageItemType.ELIMINATION_POLL.viewType -> EliminationPollViewHolder(
                onPollOptionSelected,
                layoutInflater.inflate(R.layout.cell_cdp_elimination_poll, parent, false)
            )

            // The second lambda ignores its second argument and calls onSurveyPollVotePlaced only
            // when the item has a selectedOptionId. With nothing selected it does nothing.
            // surveyPollIndex is read now, at creation time.
            viewType == CdpPageItemType.SURVEY_POLL.viewType -> SurveyPollViewHolder(
                onPollOptionSelected,
                { item, _ -> item.selectedOptionId?.let { onSurveyPollVotePlaced(item.pollId, it) } },
                surveyPollIndex,
                layoutInflater.inflate(R.layout.cell_cdp_survey_poll, parent, false)
            )

            viewType == CdpPageItemType.VOTING_MESSAGE.viewType -> VotingMessageViewHolder(
                layoutInflater.inflate(R.layout.cell_cdp_voting_message, parent, false)
            )

            else -> throw IllegalArgumentException("Unknown item type: $viewType")
        }
    }

    companion object {
        /**
         * Shared by every adapter instance and holds no state. areItemsTheSame is a when
         * expression with no else, so every CdpPageItem subtype needs a branch in it or the code
         * does not compile.
         */
        val diffCallback = object : DiffUtil.ItemCallback<CdpPageItem>() {
            override fun areItemsTheSame(oldItem: CdpPageItem, newItem: CdpPageItem): Boolean {
                // Identity safely casts the old row, so a row of another type yields null, which
                // differs from any non-null new id. For example, old and new EpisodeItem rows with
                // id "a" match, while an old UpcomingEpisodeItem never matches a new EpisodeItem.
                // Tabs match any earlier tabs row. Details and episodes header rows match only
                // when fully equal, so any change to them becomes a removal plus an insertion
                // rather than a rebind. Voting messages match by message text.
                return when (newItem) {
                    is CdpPageItem.MovieHeaderItem -> {
                        (oldItem as? CdpPageItem.MovieHeaderItem)?.movie?.id == newItem.movie.id
                    }
                    is CdpPageItem.SeriesHeaderItem -> {
                        (oldItem as? CdpPageItem.SeriesHeaderItem)?.series?.id == newItem.series.id
                    }
                    is CdpPageItem.SportEventHeaderItem -> {
                        (oldItem as? CdpPageItem.SportEventHeaderItem)?.sportEvent?.id ==
                                newItem.sportEvent.id
                    }
                    is CdpPageItem.TabsItem -> oldItem is CdpPageItem.TabsItem
                    is CdpPageItem.SimilarTitlesItem -> {
                        (oldItem as? CdpPageItem.SimilarTitlesItem)?.recommendedAsset?.id ==
                                newItem.recommendedAsset.id
                    }
                    is CdpPageItem.DetailsItem -> {
                        // as? binds tighter than ==, so this compares the cast old row, or null,
                        // with the new row.
                        oldItem as? CdpPageItem.DetailsItem == newItem
                    }
                    is CdpPageItem.ClipsPanelItem -> {
                        (oldItem as? CdpPageItem.ClipsPanelItem)?.panel?.id == newItem.panel.id
                    }
                    is CdpPageItem.EpisodesHeaderItem -> oldItem == newItem
                    is CdpPageItem.EpisodeItem -> {
                        (oldItem as? CdpPageItem.EpisodeItem)?.id == newItem.id
                    }
                    is CdpPageItem.EpisodesLoadingMoreItem -> {
                        (oldItem as? CdpPageItem.EpisodesLoadingMoreItem)?.season?.id == newItem.season.id
                    }
                    is CdpPageItem.UpcomingEpisodeItem -> {
                        (oldItem as? CdpPageItem.UpcomingEpisodeItem)?.upcomingEpisode?.id ==
                                newItem.upcomingEpisode.id
                    }
                    is CdpPageItem.UpcomingUpsellEpisodeItem -> {
                        (oldItem as? CdpPageItem.UpcomingUpsellEpisodeItem)?.upcomingEpisode?.id ==
                                newItem.upcomingEpisode.id
                    }
                    is CdpPageItem.UpsellEpisodeItem -> {
                        (oldItem as? CdpPageItem.UpsellEpisodeItem)?.episode?.id ==
                                newItem.episode?.id
                    }
                    is CdpPageItem.EliminationPollItem -> {
                        (oldItem as? CdpPageItem.EliminationPollItem)?.pollId ==
                                newItem.pollId
                    }
                    is CdpPageItem.SurveyPollItem -> {
                        (oldItem as? CdpPageItem.SurveyPollItem)?.pollId ==
                                newItem.pollId
                    }
                    is CdpPageItem.VotingMessageItem -> {
                        (oldItem as? CdpPageItem.VotingMessageItem)?.message == newItem.message
                    }
                }
            }

            // Every row other than tabs is rebound whenever equals reports a difference. A new
            // TabsItem that replaces a tabs row is never rebound by a list update, because both
            // checks treat it as the same.
            override fun areContentsTheSame(oldItem: CdpPageItem, newItem: CdpPageItem): Boolean {
                // The tabs row always counts as unchanged
                return if (newItem is CdpPageItem.TabsItem) true else oldItem == newItem
            }
        }
    }
}
