/*
 * Handles a tap on a sport event in search results. It follows the same steps as the clip action
 * but opens the content details screen instead of the player. It tracks the optional
 * start-of-search event, then the click, launches CdpLauncher with the asset id, and finally adds
 * the event to search history. The returned state carries the new history list when the service
 * returns one, and is otherwise the state passed in.
 */
package se.tv4.tv4play.ui.mobile.search.actions

import android.content.Context

import tracking.ClickEventTracker

import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchTypes
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.search.SearchService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.SearchEvent
import se.tv4.tv4play.services.tracking.events.SearchNoInputSection
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.search.SearchUiState
import se.tv4.tv4play.ui.mobile.search.common.SearchItem

class SearchSportEventClickAction(
    private val searchService: SearchService,
    private val trackingManager: TrackingManager,
) {
    suspend fun onClick(
        context: Context,
        state: SearchUiState,
        item: SearchItem.SearchSportEventItem,
        searchStarted: ClickEvent?,
        hasSearchInput: Boolean,
    ): SearchUiState {
        searchStarted?.let { ClickEventTracker.trackClick(trackingManager, it, "clickEvent", it) }

        // With a null or blank query, the click is always filed under the history section, so
        // sport events are never reported as popular here, unlike programs.
        if (item.searchQuery.isNullOrBlank()) {
            trackingManager.trackSearchEvent(
                SearchEvent.SearchNoInputClick(
                    id = item.asset.id,
                    type = ListSearchTypes.SPORT_EVENT,
                    index = item.index,
                    section = SearchNoInputSection.HISTORY,
                )
            )
        } else {
            trackingManager.trackSearchEvent(
                SearchEvent.SearchListClick(
                    query = item.searchQuery,
                    id = item.asset.id,
                    type = ListSearchTypes.SPORT_EVENT,
                    index = item.index,
                    types = state.tabPosition.toSearchSection(hasSearchInput),
                )
            )
        }
        // The launch happens before the suspending history call, so the details screen opens
        // without waiting for it.
        CdpLauncher.launch(
            context = context,
            programAssetId = item.asset.id,
        )
        val historyList = searchService.addToSearchHistory(
            itemId = item.asset.id,
            listType = SearchHistoryType.SPORT_EVENT,
            maxItems = 10,
        )
        // A null list from the service leaves the state untouched.
        return if (historyList != null) {
            state.copy(history = historyList)
        } else {
            state
        }
    }
}
