/*
 * Handles a tap on a page in search results. It reports the click, opens the page in
 * SearchContentPageActivity with the page's id, type name and title, then adds the page to search
 * history. Unlike the clip, program and sport event actions, it takes no start-of-search click
 * event. The result is the state with the updated history, or the unchanged state when the service
 * returns null.
 */
package se.tv4.tv4play.ui.mobile.search.actions

import android.content.Context

import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchTypes
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.search.SearchService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.SearchEvent
import se.tv4.tv4play.services.tracking.events.SearchNoInputSection
import se.tv4.tv4play.ui.mobile.search.SearchUiState
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.mobile.search.pages.SearchContentPageActivity

class SearchPageClickAction(
    private val searchService: SearchService,
    private val trackingManager: TrackingManager,
) {
    suspend fun onClick(
        context: Context,
        state: SearchUiState,
        item: SearchItem.SearchPageItem,
        hasSearchInput: Boolean,
    ): SearchUiState {
        // No query (null or blank) counts as a click from the history section. Any other query is
        // sent together with the section derived from the current tab and from whether input
        // exists.
        if (item.searchQuery.isNullOrBlank()) {
            trackingManager.trackSearchEvent(
                SearchEvent.SearchNoInputClick(
                    id = item.page.id,
                    type = ListSearchTypes.PAGE,
                    index = item.index,
                    section = SearchNoInputSection.HISTORY,
                )
            )
        } else {
            trackingManager.trackSearchEvent(
                SearchEvent.SearchListClick(
                    query = item.searchQuery,
                    id = item.page.id,
                    type = ListSearchTypes.PAGE,
                    index = item.index,
                    types = state.tabPosition.toSearchSection(hasSearchInput),
                )
            )
        }
        SearchContentPageActivity.start(
            context = context,
            pageId = item.page.id,
            pageType = item.page.type.name,
            title = item.page.title,
        )
        // Called after the screen has been started, so opening the page never waits on this
        // suspending call. The item is stored as a PAGE entry, with 10 passed as maxItems.
        val historyList = searchService.addToSearchHistory(
            itemId = item.page.id,
            listType = SearchHistoryType.PAGE,
            maxItems = 10,
        )
        return if (historyList != null) {
            state.copy(history = historyList)
        } else {
            state
        }
    }
}
