/*
 * Holds the state of a TV content page: the loaded page, the list state built from it, the header
 * and background, and one-off navigation actions. fetchPage loads the first batch of panels.
 * fetchMorePanels and fetchMorePanelItems grow the page through helper classes, which call back
 * into updatePageState, handleLoadError and the public API fields. Every successful load passes
 * through updatePageState, which stores the page and rebuilds the items. config must be set before
 * any load runs, and the job fields let a new load or resetState cancel running work.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.clientgateway.PersonalizedMediaApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingPanel
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.panel.LivePanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanelCardDisplayRatio
import se.tv4.tv4play.domain.model.content.panel.PagesPanel
import se.tv4.tv4play.domain.model.content.panel.PaginatedPanel
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.state.GlobalStateService
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.page.models.ContentPageConfig
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.common.page.models.ContentPageLastLoadedMetadata
import se.tv4.tv4play.ui.common.page.models.ContentPageState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4play.ui.tv.page.headers.AssetHeaderContent
import timber.log.Timber

/**
 * The APIs are public vals; FetchMorePanels and FetchMorePanelItems call pageApi and panelApi
 * through them.
 */
class TVContentPageViewModel(
  val pageApi: PageApi,
  val panelApi: PanelApi,
  val personalizedMediaApi: PersonalizedMediaApi,
  val userStore: UserStore,
  val favoritesService: FavoritesService,
  val stateService: GlobalStateService,
  val provideCurrentMillis: () -> Any?,
) : ViewModel() {

  /**
   * Only resetState touches it here, cancelling it along with the other jobs.
   */
  var personalizedJob: Job? = null
  /**
   * The running first-page load; fetchPage cancels it before starting another, so only the newest
   * load writes state.
   */
  var fetchJob: Job? = null
  /**
   * The last page handed to updatePageState; null before the first load and after a forced refresh
   * or resetState. Load-more and continue-watching work start from it.
   */
  var page: PageWithPanels? = null
  /**
   * Keyed by string; resetState clears it.
   */
  val panelMetaCache = mutableMapOf<String, PanelMetaData>()
  /**
   * Shared by fetchMorePanels and fetchMorePanelItems: while either kind of load runs, both refuse
   * new work.
   */
  var loadMoreJob: Job? = null

  /**
   * Must be assigned before fetchPage or any load-more; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  lateinit var config: ContentPageConfig

  /**
   * Starts as EMPTY; updatePageState and handleLoadError write copies, so fields they do not set
   * carry over.
   */
  val pageState = MutableLiveState(ContentPageState.EMPTY)
  val pageStateData = pageState.liveData

  /**
   * Written directly by FetchAndFocusPersonalizedSinglePanelAsync; headerState exposes it
   * read-only.
   */
  val headerStateFlow = MutableStateFlow<HeaderState>(HeaderState.Hidden)
  val headerState: StateFlow<HeaderState> = headerStateFlow

  val backgroundStateFlow = MutableStateFlow<BackgroundState>(BackgroundState.ShowDefaultBackground)
  val backgroundState: StateFlow<BackgroundState> = backgroundStateFlow

  /**
   * With no replay and one extra slot that drops the oldest, tryEmit never fails or suspends. A
   * slow collector loses the older of two pending actions, and an action sent with no collector is
   * lost.
   */
  val actionFlow = MutableSharedFlow<ContentPageAction>(
    extraBufferCapacity = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )
  val actions: SharedFlow<ContentPageAction> = actionFlow

  /**
   * forceRefresh true wipes page, header and background and shows a bare loading state. False
   * keeps the shown items, only setting loading and clearing the last error. Because a forced
   * refresh nulls page, it always refreshes favorites as well.
   */
  fun fetchPage(forceRefresh: Boolean) {
    fetchJob?.cancel()
    fetchJob = viewModelScope.launch {
      try {
        // clear state and show loading screen
        if (forceRefresh) {
          page = null
          pageState.value = ContentPageState.EMPTY.copy(isLoading = true)
          headerStateFlow.value = HeaderState.Hidden
          backgroundStateFlow.value = BackgroundState.ShowDefaultBackground
        } else {
          pageState.value = pageState.value.copy(isLoading = true, error = null)
        }

        // refresh favorites when no page has been loaded
        if (page == null) {
          favoritesService.refresh()
        }

        // Always starts at panel offset 0; later batches come from FetchMorePanels using the
        // page's pagination.
        val firstPageOfPanels = pageApi.getPageWithPanels(
          pageId = config.pageId,
          panelOffset = 0,
          panelLimit = config.panelLimits.panelLimit,
          panelItemLimit = config.panelLimits.panelItemLimit
        )

        // Continue watching is filled in before storing, so the first render already has its
        // items.
        updatePageState(updatePageWithPopulatedContinueWatchingPanel(firstPageOfPanels))
      } catch (err: RemoteApiException) {
        handleLoadError(err)
      }
    }.apply {
      invokeOnCompletion(CompletedJobClearer(this@TVContentPageViewModel, 1))
    }
  }

  /**
   * Forgets the shown page before the hub opens another one: running loads are cancelled and the
   * page, header and background go back to their empty states.
   */
  fun resetState() {
    fetchJob?.cancel()
    loadMoreJob?.cancel()
    personalizedJob?.cancel()
    page = null
    panelMetaCache.clear()
    pageState.value = ContentPageState.EMPTY
    headerStateFlow.value = HeaderState.Hidden
    backgroundStateFlow.value = BackgroundState.ShowDefaultBackground
  }

  /**
   * Appends the next panels of the page. While a load-more runs, further calls are dropped;
   * CompletedJobClearer forgets the job when it ends.
   */
  fun fetchMorePanels() {
    if (loadMoreJob != null) return
    loadMoreJob = viewModelScope.launch {
      FetchMorePanels(this@TVContentPageViewModel)()
    }.apply {
      invokeOnCompletion(CompletedJobClearer(this@TVContentPageViewModel, 2))
    }
  }

  /** Loads the next items of the loaded panel [panelId]; an unknown panel loads nothing. */
  fun fetchMorePanelItems(panelId: String) {
    // The page and panel checks come before the job check, so an unknown id returns without
    // blocking a later load. The panel id is passed in the pageId slot of FetchMorePanelItems and
    // used there for panelApi.getPanel.
    val loadedPage = page ?: return
    val panel = loadedPage.content.panels.firstOrNull { it.id == panelId } ?: return
    if (loadMoreJob != null) return
    loadMoreJob = viewModelScope.launch {
      FetchMorePanelItems(panel, this@TVContentPageViewModel, panelId, loadedPage)()
    }.apply {
      invokeOnCompletion(CompletedJobClearer(this@TVContentPageViewModel, 2))
    }
  }

  /**
   * Fetches the personalized series of a single panel and then shows the panel in the header. The
   * caller keeps the returned job so the next panel change can cancel it.
   */
  fun fetchAndFocusPersonalizedSinglePanelAsync(
    panel: SinglePanel,
    isFavorite: Boolean?,
    panelMetaData: PanelMetaData?,
  ): Job = viewModelScope.launch {
    FetchAndFocusPersonalizedSinglePanelAsync(this@TVContentPageViewModel, panel, isFavorite, panelMetaData)()
  }

  /**
   * When continue watching last changed: a started playback stamps the shared player state, so its
   * time is taken. Null while no playback has started.
   */
  fun getContinueWatchingLastUpdatedAt(): Long? =
    stateService.playerUiState.currentTimeMillis.takeIf { it > 0L }

  /** Reloads the continue-watching panel of the loaded page; nothing happens without a page. */
  fun fetchContinueWatching() {
    val loadedPage = page ?: return
    // Not stored in any job field, so resetState does not cancel it; the identity check below
    // guards against stale results instead.
    viewModelScope.launch {
      try {
        val updatedPage = updatePageWithPopulatedContinueWatchingPanel(loadedPage)
        // The result is kept only if page is still the same object. A page replaced meanwhile by
        // fetchPage, a load-more or resetState is not overwritten with this older copy.
        if (page === loadedPage) updatePageState(updatedPage)
      } catch (err: RemoteApiException) {
        Timber.e(err, "Failed to refresh continue watching")
      }
    }
  }

  fun openContentPage(pageId: String, pageType: PageType) {
    actionFlow.tryEmit(ContentPageAction.OpenContentPage(pageId, pageType))
  }

  fun startPlayback(assetId: String, panelId: String) {
    actionFlow.tryEmit(ContentPageAction.StartPlayback(assetId, panelId))
  }

  internal suspend fun fetchPersonalizedSeries(panel: SinglePanel): SinglePanel {
    // Returns the panel unchanged when it has no link asset or the API gives null for it; a
    // RemoteApiException from the API reaches the caller.
    return panel.linkAsset?.let { asset ->
      personalizedMediaApi.getPersonalizedMedia(asset.id)?.let {
        panel.withPersonalizedContent(it)
      }
    } ?: panel
  }

  /**
   * Stores the page and rebuilds every item from it. It also records the load time and the
   * user and profile it was loaded for.
   */
  internal suspend fun updatePageState(pageWithPanels: PageWithPanels) {
    // Set before toPageItems runs, because PagesPanel items read page?.id and must see this page.
    page = pageWithPanels
    // provideCurrentMillis must return a Long; any other value makes the timestamp cast below
    // throw.
    pageState.value = pageState.value.copy(
      title = pageWithPanels.title,
      toolbarType = if (pageWithPanels.content.panels.firstOrNull() is SinglePanel) {
        ToolbarViewModel.ToolbarType.FADING_GRADIENT
      } else {
        ToolbarViewModel.ToolbarType.OPAQUE
      },
      items = pageWithPanels.toPageItems(config.pageTrackingName),
      isLoading = false,
      error = null,
      lastLoadedMetadata = ContentPageLastLoadedMetadata(
        userId = userStore.getUser().userKey,
        timestamp = provideCurrentMillis() as Long
      )
    )
  }

  /**
   * Leaves page, title and toolbar as they were but empties the items, so only the error shows.
   * The page field keeps the old data for later loads.
   */
  internal fun handleLoadError(err: RemoteApiException) {
    Timber.e(err, "Failed to load category page with id: ${config.pageId}")
    pageState.value = pageState.value.copy(
      items = emptyList(),
      isLoading = false,
      error = err,
    )
  }

  internal suspend fun updatePageWithPopulatedContinueWatchingPanel(pageWithPanels: PageWithPanels): PageWithPanels {
    // Only the first continue-watching panel is refreshed; a page without one is returned as is,
    // with no request.
    val continueWatchingPanel = pageWithPanels.content.panels.firstOrNull {
      it is ContinueWatchingPanel
    } ?: return pageWithPanels

    return try {
      // Refetched from offset 0 with the item limit, so items of that panel loaded earlier are
      // replaced, not extended.
      val paginatedContinueWatchingPanel = panelApi.getPanel(
        id = continueWatchingPanel.id,
        offset = 0,
        limit = config.panelLimits.panelItemLimit
      ) as PaginatedPanel
      pageWithPanels.replacePanel(paginatedContinueWatchingPanel)
    } catch (err: RemoteApiException) {
      // The failure is logged and not passed on, so the page still loads, without fresh
      // continue-watching items.
      Timber.e(err, "Failed to fetch paginated panel")
      pageWithPanels
    }
  }

  internal suspend fun PageWithPanels.toPageItems(trackingName: String): List<ContentPageItem> {
    // position is the index in the full panel list, taken before unknown panel types are dropped:
    // for [Media, Unknown, Theme] the items get positions 0 and 2.
    return content.panels.mapIndexed { position, panel ->
      val panelTrackingData = PanelMetaData(
        trackingName,
        panel.id,
        panel.title,
        position
      )

      when (panel) {
        is MediaPanel -> ContentPageItem(ContentPageItem.ItemType.MEDIA_PANEL, panel, panelTrackingData)
        is ClipsPanel -> ContentPageItem(ContentPageItem.ItemType.CLIPS_PANEL, panel, panelTrackingData)
        is EpisodesPanel -> ContentPageItem(ContentPageItem.ItemType.EPISODES_PANEL, panel, panelTrackingData)
        is LivePanel -> ContentPageItem(ContentPageItem.ItemType.LIVE_PANEL, panel, panelTrackingData)
        is SportEventsPanel -> ContentPageItem(ContentPageItem.ItemType.SPORT_EVENTS_PANEL, panel, panelTrackingData)
        is PagesPanel -> ContentPageItem(ContentPageItem.ItemType.PAGES_PANEL, panel, panelTrackingData, pageId = page?.id)
        is SinglePanel -> {
          // Null when the panel has no favorite asset; otherwise favoritesService decides.
          val isFavorite = panel.favoriteAsset?.let { favoritesService.isFavorite(it) }
          // Only a single panel at index 0 becomes the top asset; a SinglePanel at position 2, for
          // example, is a plain asset.
          val itemType = if (position == 0) {
            ContentPageItem.ItemType.SINGLE_PANEL_TOP_ASSET
          } else {
            ContentPageItem.ItemType.SINGLE_PANEL_ASSET
          }
          ContentPageItem(itemType, panel, panelTrackingData, isFavorite = isFavorite)
        }
        is ThemePanel -> ContentPageItem(ContentPageItem.ItemType.THEME_PANEL, panel, panelTrackingData)
        is ChannelPanel -> ContentPageItem(ContentPageItem.ItemType.CHANNEL_PANEL, panel, panelTrackingData)
        is ContinueWatchingPanel -> ContentPageItem(ContentPageItem.ItemType.CONTINUE_WATCHING_PANEL, panel, panelTrackingData)
        else -> null
      }
    }.run { filterNotNull() }.run {
      // A trailing load-more cell without tracking data is added only while the page has a next
      // batch of panels.
      if (content.pagination.hasNextPage) plus(ContentPageItem(ContentPageItem.ItemType.LOAD_MORE_CELL, "Load more cell", null)) else this
    }
  }

  fun updateBackground(image: ImageWithMeta?, trailer: String?) {
    // A trailer wins over an image: a trailer with a null image still gives ShowTrailerBackground.
    backgroundStateFlow.value = when {
      trailer != null -> BackgroundState.ShowTrailerBackground(image, trailer)
      image != null -> BackgroundState.ShowImageBackground(image)
      else -> BackgroundState.ShowDefaultBackground
    }
  }

  /**
   * What the background shows; updateBackground picks the case, and fetchPage and resetState
   * return to the default.
   */
  sealed class BackgroundState {
    object ShowDefaultBackground : BackgroundState()
    data class ShowImageBackground(val image: ImageWithMeta) : BackgroundState()
    data class ShowTrailerBackground(val image: ImageWithMeta?, val trailer: String) : BackgroundState()
  }

  /**
   * What the header shows; fetchPage and resetState hide it, and
   * FetchAndFocusPersonalizedSinglePanelAsync sets ShowSinglePanel.
   */
  sealed class HeaderState {
    object Hidden : HeaderState()
    data class ShowAsset(val assetHeaderContent: AssetHeaderContent, val ratio: MediaPanelCardDisplayRatio) : HeaderState()
    data class ShowThemePanel(val themePanel: ThemePanel, val panelMetaData: PanelMetaData?) : HeaderState()
    data class ShowSinglePanel(val isFavorite: Boolean?, val singlePanel: SinglePanel, val panelMetaData: PanelMetaData?) : HeaderState()
  }

  /**
   * One-off events sent through actionFlow; openContentPage and startPlayback emit two of these
   * kinds here.
   */
  sealed class ContentPageAction {
    data class OpenChannelTableau(val channelId: String) : ContentPageAction()
    data class OpenCDP(val programAssetId: String) : ContentPageAction()
    data class StartPlayback(val assetId: String, val panelId: String) : ContentPageAction()
    data class StartClipPlayback(val clip: Clip, val currentClipList: List<Clip>, val panelId: String) : ContentPageAction()
    data class OpenURL(val appUrl: String?, val webUrl: String?) : ContentPageAction()
    data class OpenContentPage(val pageId: String, val pageType: PageType) : ContentPageAction()
  }

  companion object
}
