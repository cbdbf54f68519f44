/*
 * Runs one mobile content page. It loads either an alphabetical programs page or a regular or
 * sports page made of panels, turns the loaded PageWithPanels into a list of ContentPageItem rows,
 * and publishes the result through a MutableLiveState exposed as LiveData. Every path funnels its
 * result through updatePageState: full loads, both fetch-more variants, per-panel paging, favorite
 * toggles, personalisation and continue-watching clearing. That method stores the page in `page`
 * and rebuilds the whole item list. Job fields coordinate the work: a new load cancels the running
 * one, fetch-more calls are dropped while one is active, and each personalisation job waits for
 * the previous one. `config` must be assigned before any load or fetch method runs.
 */
package se.tv4.tv4play.ui.mobile.page

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.clientgateway.PersonalizedMediaApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.domain.model.content.panel.ChannelPanelType
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingPanel
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.panel.LivePanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.domain.model.content.panel.PaginatedPanel
import se.tv4.tv4play.domain.model.content.panel.PagesPanel
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.domain.model.content.panel.ProgramGridPanel
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.series.SeriesWithPersonalizedContent
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.state.GlobalStateService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.FavoriteEvent
import se.tv4.tv4play.ui.common.page.models.ContentPageConfig
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.common.page.models.ContentPageLastLoadedMetadata
import se.tv4.tv4play.ui.common.page.models.ContentPageState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import timber.log.Timber

/**
 * Both favoritesRepo and favoritesService are FavoritesService: the first is used for add and
 * remove, the second for refresh and isFavorite. provideContext must return a Context and
 * provideCurrentMillis a Long, because updatePageState casts their results, and any other type
 * throws ClassCastException there.
 */
class MobileContentPageViewModel(
        private val pageApi: PageApi,
        private val panelApi: PanelApi,
        private val personalizedMediaApi: PersonalizedMediaApi,
        private val favoritesRepo: FavoritesService,
        private val userStore: UserStore,
        private val trackingManager: TrackingManager,
        private val favoritesService: FavoritesService,
        private val stateService: GlobalStateService,
        private val provideContext: () -> Any,
        private val provideCurrentMillis: () -> Any
) : ViewModel() {

    internal var refreshJob: Job? = null
    /**
     * Holds the running full-page load. loadPage cancels it before starting another, and
     * clearContinueWatching does nothing while it is active.
     */
    internal var pageJob: Job? = null
    /**
     * Holds the latest personalisation job. Each new one joins this before doing its own work, so
     * their results are applied one after another.
     */
    internal var singlePanelsJob: Job? = null
    /**
     * Shared by both fetch-more paths, so while either kind is running, every further fetch-more
     * call returns at once.
     */
    internal var fetchMoreJob: Job? = null
    private var clearContinueWatchingJob: Job? = null

    /**
     * Starts as ContentPageState.EMPTY. Most writes use copy, so any field not named in a write
     * keeps its earlier value.
     */
    private val state = MutableLiveState(ContentPageState.EMPTY)
    val pageStateLiveData: MutableLiveData<ContentPageState> = state.liveData

    /**
     * The last page handed to updatePageState. It is null before the first successful load and
     * after a resetting load. It decides loadPageFromResume's reset flag and whether favorites are
     * refreshed.
     */
    private var page: PageWithPanels? = null
    internal var scrollPosition = 0F

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException. Every load
     * and fetch method reads it.
     */
    lateinit var config: ContentPageConfig

    internal val cache = LinkedHashMap<Any, Any>()

    /**
     * Replaces page's continue watching panel assets with empty list.
     */
    fun clearContinueWatching() {
        // Without a loaded page there is no continue watching panel to clear.
        page ?: return
        // A running page load will replace `page` with fresh data, so clearing now would only be
        // overwritten.
        pageJob?.takeIf { it.isActive }?.let {
            return
        }
        // Only the latest clear request is allowed to run.
        clearContinueWatchingJob?.cancel()
        clearContinueWatchingJob = viewModelScope.launch {
            // Only the first ContinueWatchingPanel is cleared. If the page has none, the job ends
            // without touching the state.
            val continueWatchingPanel = page?.content
                    ?.panels
                    ?.firstOrNull { it is ContinueWatchingPanel } as? ContinueWatchingPanel
                    ?: return@launch
            val assets = emptyList<Nothing>()
            // The replacement pagination reports zero items, offset 0 and hasNextPage true.
            val pagination = Pagination(
                    totalCount = 0,
                    nextPageOffset = 0,
                    hasNextPage = true
            )
            val replaceWith = ContinueWatchingPanel.withContent(
                    continueWatchingPanel,
                    ContinueWatchingContent(
                            items = assets,
                            pagination = pagination
                    )
            )
            // The page with the swapped panel goes through updatePageState, so it becomes `page`
            // and the items are rebuilt.
            page?.replacePanel(replaceWith)?.let {
                updatePageState(it)
            }
        }.apply {
            // Cancellation is ignored so that a superseded job never shows an error. A
            // RemoteApiException that escapes the block is written into the state's error, and any
            // other throwable is not handled here.
            invokeOnCompletion { throwable ->
                if (throwable is CancellationException) return@invokeOnCompletion
                throwable?.takeIf { it is RemoteApiException }?.let {
                    state.value = state.value.copy(error = throwable as RemoteApiException)
                }
            }
        }
    }

    /**
     * Loads the page each time the screen resumes: the first load starts from a bare loader, later
     * ones keep the items shown while reloading.
     */
    fun loadPageFromResume() = loadPage(resetState = page == null)

    /**
     * Both supported branches follow the same steps: cancel the old load, set the loading state,
     * fetch, then publish or handle the error. If resetState is true, the current page and scroll
     * position are dropped. Otherwise the shown items stay while isLoading is set and the old
     * error is cleared. Any other page type throws UnsupportedOperationException synchronously.
     */
    fun loadPage(resetState: Boolean) {
        when (config.pageType) {
            PageType.STATIC_ALPHABETICAL -> {
                // Cancelling first keeps a slower earlier request from overwriting the result of
                // this one.
                pageJob?.cancel()
                pageJob = viewModelScope.launch {
                    try {
                        if (resetState) {
                            page = null
                            scrollPosition = 0F
                            state.value = ContentPageState.EMPTY.copy(isLoading = true)
                        } else {
                            state.value = state.value.copy(isLoading = true, error = null)
                        }

                        // A reload always starts again from offset 0, and the result replaces the
                        // page instead of being merged into it.
                        val pages = pageApi.getAlphabeticalProgramsPage(
                                offset = 0,
                                limit = config.panelLimits.programItemLimit
                        )
                        updatePageState(pages)
                    } catch (e: RemoteApiException) {
                        // handleLoadError empties the items, so a failed reload that did not reset
                        // still ends with no items shown.
                        handleLoadError(e)
                    }
                }.apply {
                    invokeOnCompletion { throwable ->
                        if (throwable is CancellationException) return@invokeOnCompletion
                        throwable?.takeIf { it is RemoteApiException }?.let {
                            state.value = state.value.copy(error = throwable as RemoteApiException)
                        }
                    }
                }
            }
            PageType.REGULAR_PAGE, PageType.SPORTS_PAGE -> {
                pageJob?.cancel()
                pageJob = viewModelScope.launch {
                    try {
                        if (resetState) {
                            page = null
                            scrollPosition = 0F
                            state.value = ContentPageState.EMPTY.copy(isLoading = true)
                        } else {
                            state.value = state.value.copy(isLoading = true, error = null)
                        }

                        // `page` is null only on the first load or after a reset. Favorites are
                        // then refreshed before toPageItems queries isFavorite.
                        if (page == null) {
                            favoritesService.refresh()
                        }

                        // Fetches the first batch of panels, each holding up to panelItemLimit
                        // items.
                        val pages = pageApi.getPageWithPanels(
                                pageId = config.pageId,
                                panelOffset = 0,
                                panelLimit = config.panelLimits.panelLimit,
                                panelItemLimit = config.panelLimits.panelItemLimit
                        )
                        updatePageState(pages)
                        // Personalisation starts only after the page is published, so the page
                        // appears without waiting for per-panel requests.
                        launchSinglePanelsUpdate(pages)
                    } catch (e: RemoteApiException) {
                        handleLoadError(e)
                    }
                }.apply {
                    invokeOnCompletion { throwable ->
                        if (throwable is CancellationException) return@invokeOnCompletion
                        throwable?.takeIf { it is RemoteApiException }?.let {
                            state.value = state.value.copy(error = throwable as RemoteApiException)
                        }
                    }
                }
            }
            else -> throw UnsupportedOperationException("Unsupported page type ${config.pageType}")
        }
    }

    /**
     * Routes to the fetch-more variant for the page type. Any other type makes error() throw
     * IllegalStateException.
     */
    fun fetchMoreItems(refresh: Boolean? = null) {
        when (config.pageType) {
            PageType.REGULAR_PAGE, PageType.SPORTS_PAGE -> {
                fetchMoreRegularPagePanels()
            }
            PageType.STATIC_ALPHABETICAL -> {
                fetchMoreAlphabeticalPrograms()
            }
            else -> error("Invalid panel type ${config.pageType}")
        }
    }

    /**
     * Throws NullPointerException if called before any page is loaded. It returns quietly when the
     * id is unknown or the panel is not a PaginatedPanel.
     */
    internal fun fetchMorePanelItems(id: String) {
        val panel = page!!.content
                .panels
                .firstOrNull { it.id == id } as? PaginatedPanel ?: return

        page?.let {
            // This job is stored in no field, so loadPage does not cancel it and calls for the
            // same panel can run at the same time.
            viewModelScope.launch {
                try {
                    // The paging check and the offset come from the panel as it was captured
                    // before launch.
                    if (!panel.toPaginated().pagination.hasNextPage) return@launch
                    val panelMore = panelApi.getPanel(
                            id = id,
                            offset = panel.toPaginated().pagination.nextPageOffset,
                            limit = config.panelLimits.panelItemLimit
                    ) as PaginatedPanel
                    // After the suspending request, `page` may have been replaced by other jobs,
                    // so the latest page is used. The page captured before launch is only a
                    // fallback.
                    val current = page ?: it
                    // The new items are merged into the latest version of the panel, so the merge
                    // builds on whatever that panel currently holds.
                    val currentPanel = current.content.panels.firstOrNull { it.id == id } as? PaginatedPanel ?: panel
                    current
                            .replacePanel(panelMore.merge(currentPanel))
                            .let { merged -> updatePageState(merged) }
                } catch (e: RemoteApiException) {
                    // The failure is only logged. State and pagination stay unchanged, so the same
                    // request can be tried again.
                    Timber.e(e, "Failed to fetch more items for panel $id")
                }
            }
        }
    }

    /**
     * `list` true means the asset is currently a favorite and is removed, while false means it is
     * added. The tracking event is sent only after the repository call returns without throwing.
     * The page is then rebuilt so SinglePanel items query isFavorite again.
     */
    fun toggleIsFavorite(list: Boolean, favoriteAsset: FavoriteAsset) {
        viewModelScope.launch {
            try {
                if (list) {
                    favoritesRepo.removeFavorite(favoriteAsset)
                    trackingManager.trackEvent(
                            FavoriteEvent.RemoveFavoriteEvent(
                                    pageName = config.pageTrackingName,
                                    assetId = favoriteAsset.id
                            )
                    )
                } else {
                    favoritesRepo.addFavorite(favoriteAsset)
                    trackingManager.trackEvent(
                            FavoriteEvent.AddFavoriteEvent(
                                    pageName = config.pageTrackingName,
                                    assetId = favoriteAsset.id
                            )
                    )
                }
                page?.let { updatePageState(it) }
            } catch (e: RemoteApiException) {
                // The error is logged and the page is not rebuilt, so the shown favorite flag
                // stays as it was.
                Timber.e(e, "Failed to toggle favorite ${favoriteAsset.id}")
            }
        }
    }

    internal fun fetchMoreRegularPagePanels() {
        // Skips the call while any fetch-more job, of either kind, is still running.
        if (fetchMoreJob?.isActive == true) return
        fetchMoreJob = viewModelScope.launch {
            try {
                val current = page ?: run {
                    Timber.w("Could not fetch more panels for undefined page")
                    return@launch
                }
                // Nothing is requested once the page reports no further panels.
                if (!current.content.pagination.hasNextPage) return@launch
                // Requests the next batch of panels from the stored nextPageOffset, using the same
                // limits as the first load.
                val pageMore = pageApi.getPageWithPanels(
                        pageId = config.pageId,
                        panelOffset = current.content.pagination.nextPageOffset,
                        panelLimit = config.panelLimits.panelLimit,
                        panelItemLimit = config.panelLimits.panelItemLimit
                )
                // Merges into the latest `page`, which personalisation may have replaced while the
                // request ran, and falls back to the snapshot.
                val merged = pageMore.merge(page ?: current)
                updatePageState(merged)
                // Only the newly fetched panels are personalised, after any personalisation job
                // still running for earlier panels has finished.
                launchSinglePanelsUpdate(pageMore)
            } catch (e: RemoteApiException) {
                // A failed fetch-more also goes through handleLoadError, which empties the item
                // list.
                handleLoadError(e)
            }
        }
    }

    internal fun fetchMoreAlphabeticalPrograms() {
        if (fetchMoreJob?.isActive == true) return
        fetchMoreJob = viewModelScope.launch {
            try {
                val current = page ?: run {
                    Timber.w("Could not fetch more programs for undefined page")
                    return@launch
                }
                if (!current.content.pagination.hasNextPage) return@launch
                // Alphabetical paging uses programItemLimit, the same limit as the first
                // alphabetical load.
                val pageMore = pageApi.getAlphabeticalProgramsPage(
                        offset = current.content.pagination.nextPageOffset,
                        limit = config.panelLimits.programItemLimit
                )
                // The merged result becomes the new `page`, so the next call continues from its
                // nextPageOffset.
                val merged = pageMore.merge(page ?: current)
                updatePageState(merged)
            } catch (e: RemoteApiException) {
                handleLoadError(e)
            }
        }
    }

    /**
     * Only SinglePanels whose linkAsset is a Series are personalised, and their requests run
     * concurrently. For example, a page with panels [Single→Series, Media, Single→Series] starts
     * two requests. If one fails, only the other panel is replaced. The replacements are applied
     * to the view model's current `page`, not to the argument, so panels merged in meanwhile are
     * kept.
     */
    private fun launchSinglePanelsUpdate(page: PageWithPanels) {
        val previousJob = singlePanelsJob
        singlePanelsJob = viewModelScope.launch {
            // Waiting for the previous job means both updates are applied in order. The fold below
            // then starts from the page that the previous job published.
            previousJob?.join()
            page.content
                    .panels
                    .filter { it is SinglePanel && it.linkAsset is Series }
                    .map { panel ->
                        async {
                            fetchPersonalizedSeries(panel)
                        }
                    }
                    .awaitAll()
                    .filterNotNull()
                    .fold(this@MobileContentPageViewModel.page) { acc, (singlePanel, seriesWithPersonalizedContent) ->
                        if (seriesWithPersonalizedContent == null) {
                            // A null personalised result leaves the panel as it is.
                            acc
                        } else {
                            acc?.replacePanel(
                                    singlePanel.withPersonalizedContent(
                                            seriesWithPersonalizedContent
                                    )
                            )
                        }
                    }?.let {
                        updatePageState(it)
                    }
        }.also {
            // Cancellation is ignored here as well. Only a RemoteApiException that escapes the job
            // is surfaced as the page error.
            it.invokeOnCompletion { throwable ->
                if (throwable is CancellationException) return@invokeOnCompletion
                throwable?.takeIf { it is RemoteApiException }?.let {
                    state.value = state.value.copy(error = throwable as RemoteApiException)
                }
            }
        }
    }

    /**
     * Both casts rely on the caller's filter: any other panel throws ClassCastException. A failed
     * request returns null instead of throwing, so one failing panel does not cancel its sibling
     * requests under awaitAll.
     */
    private suspend fun fetchPersonalizedSeries(genericPanel: Panel): Pair<SinglePanel, SeriesWithPersonalizedContent?>? {
        val panel = genericPanel as SinglePanel
        val assetId = (panel.linkAsset as Series).id
        return try {
            panel to personalizedMediaApi.getPersonalizedMedia(assetId)
        } catch (e: RemoteApiException) {
            Timber.e(e, "Failed to updated single panel ${panel.id} with personalized series")
            null
        }
    }

    /**
     * Builds one item per known panel, except ProgramGridPanel, which becomes a title cell plus
     * one cell per program. Unknown panel types are dropped. For example, panels [Single,
     * ProgramGrid with 3 items, unknown] with hasNextPage true give six items: top asset, title,
     * three program cells and load more. pageTitle and pageId come from this.page, which
     * updatePageState sets to the same page before it calls this method.
     */
    private suspend fun toPageItems(
            page: PageWithPanels,
            trackingName: String,
            backgroundColor: Int?
    ): List<ContentPageItem> {
        val pageItems = mutableListOf<ContentPageItem>()
        // index is the panel's position in the page, not its position in the item list, so every
        // program cell of a grid shares one panelRowIndex.
        page.content.panels.forEachIndexed { index, panel ->
            val trackingData = PanelMetaData(
                    pageName = trackingName,
                    panelId = panel.id,
                    panelTitle = panel.title,
                    panelRowIndex = index
            )
            when (panel) {
                is MediaPanel -> pageItems.add(
                        ContentPageItem(
                                type = ContentPageItem.ItemType.MEDIA_PANEL,
                                data = panel,
                                tracking = trackingData,
                                pageBackgroundColor = backgroundColor,
                                pageTitle = this.page?.title
                        )
                )
                is ClipsPanel -> pageItems.add(
                        ContentPageItem(
                                type = ContentPageItem.ItemType.CLIPS_PANEL,
                                data = panel,
                                tracking = trackingData,
                                pageBackgroundColor = backgroundColor,
                                pageTitle = this.page?.title
                        )
                )
                is EpisodesPanel -> pageItems.add(
                        ContentPageItem(
                                type = ContentPageItem.ItemType.EPISODES_PANEL,
                                data = panel,
                                tracking = trackingData,
                                pageBackgroundColor = backgroundColor,
                                pageTitle = this.page?.title
                        )
                )
                is SportEventsPanel -> pageItems.add(
                        ContentPageItem(
                                type = ContentPageItem.ItemType.SPORT_EVENTS_PANEL,
                                data = panel,
                                tracking = trackingData,
                                pageBackgroundColor = backgroundColor,
                                pageTitle = this.page?.title
                        )
                )
                is PagesPanel -> pageItems.add(
                        ContentPageItem(
                                type = ContentPageItem.ItemType.PAGES_PANEL,
                                data = panel,
                                tracking = trackingData,
                                pageBackgroundColor = backgroundColor,
                                pageTitle = this.page?.title,
                                pageId = this.page?.id
                        )
                )
                is LivePanel -> pageItems.add(
                        ContentPageItem(
                                type = ContentPageItem.ItemType.LIVE_PANEL,
                                data = panel,
                                tracking = trackingData,
                                pageBackgroundColor = backgroundColor,
                                pageTitle = this.page?.title
                        )
                )
                is SinglePanel -> {
                    // The isFavorite result is passed as isFavorite. It is null when the panel
                    // has no favoriteAsset.
                    val favorite =  panel.favoriteAsset?.let {
                            // This suspends once for each SinglePanel that has a favoriteAsset, so
                            // building the items waits for every lookup.
                            favoritesService.isFavorite(it)
                    }
                    pageItems.add(
                            ContentPageItem(
                                    type = if (index == 0) {
                                        ContentPageItem.ItemType.SINGLE_PANEL_TOP_ASSET
                                    } else {
                                        ContentPageItem.ItemType.SINGLE_PANEL_ASSET
                                    },
                                    data = panel,
                                    tracking = trackingData,
                                    isFavorite = favorite,
                                    pageBackgroundColor = backgroundColor,
                                    pageTitle = this.page?.title
                            )
                    )
                }
                is ThemePanel -> pageItems.add(
                        ContentPageItem(
                                type = ContentPageItem.ItemType.THEME_PANEL,
                                data = panel,
                                tracking = trackingData,
                                pageBackgroundColor = backgroundColor,
                                pageTitle = this.page?.title
                        )
                )
                is ProgramGridPanel -> {
                    // The grid's title becomes a separate row, and its data is the title itself
                    // rather than the panel.
                    pageItems.add(
                            ContentPageItem(
                                    type = ContentPageItem.ItemType.TITLE_CELL,
                                    data = panel.title,
                                    tracking = trackingData,
                                    pageBackgroundColor = backgroundColor,
                                    pageTitle = this.page?.title
                            )
                    )
                    // Each program becomes its own row, and all of these rows carry the grid's
                    // tracking data.
                    panel.items.forEach {
                        pageItems.add(
                                ContentPageItem(
                                        type = ContentPageItem.ItemType.PROGRAM_CELL,
                                        data = it,
                                        tracking = trackingData,
                                        pageBackgroundColor = backgroundColor,
                                        pageTitle = this.page?.title
                                )
                        )
                    }
                }
                is ChannelPanel -> pageItems.add(
                        ContentPageItem(
                                type = if (panel.type == ChannelPanelType.EPG) {
                                    ContentPageItem.ItemType.CHANNEL_PANEL_EPG
                                } else {
                                    ContentPageItem.ItemType.CHANNEL_PANEL
                                },
                                data = panel,
                                tracking = trackingData,
                                pageBackgroundColor = backgroundColor,
                                pageTitle = this.page?.title
                        )
                )
                is ContinueWatchingPanel -> pageItems.add(
                        ContentPageItem(
                                type = ContentPageItem.ItemType.CONTINUE_WATCHING_PANEL,
                                data = panel,
                                tracking = trackingData,
                                pageBackgroundColor = backgroundColor,
                                pageTitle = this.page?.title
                        )
                )
                else -> {
                    // Ignore unknown panel types
                }
            }
        }
        // The load-more row depends on page-level pagination, not on any single panel's
        // pagination.
        if (page.content.pagination.hasNextPage) {
            pageItems.add(
                    ContentPageItem(
                            type = ContentPageItem.ItemType.LOAD_MORE_CELL,
                            data = "Load more cell",
                            tracking = null,
                            pageBackgroundColor = backgroundColor,
                            pageTitle = this.page?.title
                    )
            )
        }
        return pageItems
    }

    private suspend fun updatePageState(page: PageWithPanels) {
        // This must be set before toPageItems runs, because that method reads this.page for the
        // title and id.
        this.page = page
        /**
         * Solve color background color, set state, and add items.
         * Flow as follows:
         * a) If the configured background fallback is forced, use it
         * b) If the first panel is a single panel, use its background color
         * c) Else use the fallback color if provided
         * d) If all else is null; Black
         */
        val backgroundColor = config.backgroundFallback?.let{ if(it.forced) it.color else null } ?: // 1st
                (page.content.panels.firstOrNull() as? SinglePanel)?.let{ // 2nd
                    // For example, with a fallback that is not forced and a first panel that is a
                    // MediaPanel, this step is skipped and the fallback color is used. With no
                    // fallback at all, the result is opaque black.
                    it.getPanelBackgroundColor(provideContext.invoke() as Context)
                } ?: config.backgroundFallback?.let{ it.color } ?: 0xFF000000.toInt() // 3rd|4th

        // Every successful update clears the error and the loading flag, and replaces the whole
        // item list.
        state.value = state.value.copy(
                title = page.title,
                toolbarType = if (page.content.panels.firstOrNull() is SinglePanel) {
                    ToolbarViewModel.ToolbarType.FADING_GRADIENT
                } else {
                    ToolbarViewModel.ToolbarType.OPAQUE
                },
                items = toPageItems(page, config.pageTrackingName, backgroundColor),
                isLoading = false,
                error = null,
                backgroundColor = backgroundColor,
                lastLoadedMetadata = ContentPageLastLoadedMetadata(
                        userId = userStore.getUser().userId.id,
                        timestamp = provideCurrentMillis.invoke() as Long
                )
        )
    }

    /**
     * Used for initial loads, reloads and fetch-more failures alike, and each time the item list
     * is replaced with an empty one.
     */
    private fun handleLoadError(throwable: RemoteApiException) {
        Timber.e(throwable, "Failed to load content page ${config.pageId}")
        state.value = state.value.copy(
                items = emptyList(),
                isLoading = false,
                error = throwable
        )
    }

    companion object
}
