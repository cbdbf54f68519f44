/*
 * Handles a tap on a clip in search results. It records tracking events, starts playback of the
 * clip's asset, then stores the clip in search history and returns the UI state to show next.
 * Tracking comes first, so the events are sent before the suspending history call. Playback is
 * launched before the history write, so it does not wait on that write. The caller gets back
 * either a copy of the state with the new history list or the same state object.
 */
package se.tv4.tv4play.ui.mobile.search.actions

import android.content.Context

import tracking.ClickEventTracker

import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchTypes
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.search.SearchService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.SearchEvent
import se.tv4.tv4play.services.tracking.events.SearchNoInputSection
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.mobile.search.SearchUiState
import se.tv4.tv4play.ui.mobile.search.common.SearchItem

class SearchClipClickAction(
    private val searchService: SearchService,
    private val trackingManager: TrackingManager,
    private val playerLauncher: PlayerLauncher,
) {
    suspend fun onClick(
        context: Context,
        state: SearchUiState,
        item: SearchItem.SearchClipItem,
        searchStarted: ClickEvent?,
        hasSearchInput: Boolean,
    ): SearchUiState {
        // When the caller passes a start-of-search click event, it is tracked before the search
        // click itself; null skips this step.
        searchStarted?.let { ClickEventTracker.trackClick(trackingManager, it, "clickEvent", it) }

        // A null or blank query means the clip was tapped with no search input, so it is reported
        // as a click in the history section and carries no query.
        if (item.searchQuery.isNullOrBlank()) {
            trackingManager.trackSearchEvent(
                SearchEvent.SearchNoInputClick(
                    id = item.asset.id,
                    type = ListSearchTypes.CLIP,
                    index = item.index,
                    section = SearchNoInputSection.HISTORY,
                )
            )
        } else {
            // With a query, the section sent as types comes from the current tab position and
            // whether the search field has input.
            trackingManager.trackSearchEvent(
                SearchEvent.SearchListClick(
                    query = item.searchQuery,
                    id = item.asset.id,
                    type = ListSearchTypes.CLIP,
                    index = item.index,
                    types = state.tabPosition.toSearchSection(hasSearchInput),
                )
            )
        }
        playerLauncher.launch(
            context = context,
            assetId = item.asset.id,
            pagePanelSource = PagePanelSource.fromPath("/search"),
        )
        val historyList = searchService.addToSearchHistory(
            itemId = item.asset.id,
            listType = SearchHistoryType.CLIP,
            maxItems = 10,
        )
        // A null list from the service leaves the current history in place; any non-null list
        // replaces it.
        return if (historyList != null) {
            state.copy(history = historyList)
        } else {
            state
        }
    }
}
