/*
 * Handles a tap on a movie or series in search results. The asset's class decides both the tracked
 * search type and the history list type. Any other asset class ends the call at once with the
 * state unchanged, after only the optional start-of-search event has been tracked. With no query,
 * the section comes from matching the item's section title against two localized headings. A title
 * that matches neither heading also returns early, before any navigation or history write.
 * Otherwise the click is tracked, a screen is opened and the asset is stored in history.
 */
package se.tv4.tv4play.ui.mobile.search.actions

import android.content.Context

import fi.welnevik.R

import tracking.ClickEventTracker

import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.series.Series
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
import se.tv4.tv4play.ui.mobile.search.pages.SearchContentPageActivity

class SearchProgramClickAction(
    private val searchService: SearchService,
    private val trackingManager: TrackingManager,
) {
    suspend fun onClick(
        context: Context,
        state: SearchUiState,
        item: SearchItem.SearchProgramItem,
        searchStarted: ClickEvent?,
        hasSearchInput: Boolean,
    ): SearchUiState {
        searchStarted?.let { ClickEventTracker.trackClick(trackingManager, it, "clickEvent", it) }

        // Movie maps to MOVIE and Series to SERIES. The early return in the else branch means none
        // of the tracking, navigation or history steps below run for other assets.
        val searchType = when (item.asset) {
            is Movie -> {
                ListSearchTypes.MOVIE
            }

            is Series -> {
                ListSearchTypes.SERIES
            }

            else -> {
                return state
            }
        }

        if (item.searchQuery.isNullOrBlank()) {
            trackingManager.trackSearchEvent(
                SearchEvent.SearchNoInputClick(
                    id = item.asset.id,
                    type = searchType,
                    index = item.index,
                    section = when (item.sectionTitle) {
                        // The section is found by comparing the shown heading text with resource
                        // strings in the current locale, so it depends on both matching exactly.
                        // For example, an item under the popular searches heading is tracked as
                        // POPULAR, and an item under the history headline is tracked as HISTORY.
                        context.getString(R.string.search__popular_searches) -> SearchNoInputSection.POPULAR
                        context.getString(R.string.search__search_history__headline) -> SearchNoInputSection.HISTORY
                        else -> {
                            // Returning here skips the click event, the navigation and the history
                            // update, so a tap under any other heading with no query does nothing
                            // beyond the start-of-search event.
                            return state
                        }
                    },
                )
            )
        } else {
            trackingManager.trackSearchEvent(
                SearchEvent.SearchListClick(
                    query = item.searchQuery,
                    id = item.asset.id,
                    type = searchType,
                    index = item.index,
                    types = state.tabPosition.toSearchSection(hasSearchInput),
                )
            )
        }
        // Series linked to a page open that page; everything else opens the content details page
        val pageId = (item.asset as? Series)?.subtitle
        // A series with a non-null subtitle opens SearchContentPageActivity as a regular page with
        // an empty title. A movie, or a series whose subtitle is null, goes to CdpLauncher with
        // the asset id.
        if (pageId == null) {
            CdpLauncher.launch(
                context = context,
                programAssetId = item.asset.id,
            )
        } else {
            SearchContentPageActivity.start(
                context = context,
                pageId = pageId,
                pageType = PageType.REGULAR_PAGE.name,
                title = "",
            )
        }
        // The history list type mirrors the search type chosen above: Movie becomes MOVIE and
        // Series becomes SERIES.
        val historyType = when (item.asset) {
            is Movie -> {
                SearchHistoryType.MOVIE
            }

            is Series -> {
                SearchHistoryType.SERIES
            }

            else -> {
                return state
            }
        }
        val historyList = searchService.addToSearchHistory(
            itemId = item.asset.id,
            listType = historyType,
            maxItems = 10,
        )
        // A null result keeps the existing history; otherwise the returned list replaces it in a
        // copy of the state.
        return if (historyList != null) {
            state.copy(history = historyList)
        } else {
            state
        }
    }
}
