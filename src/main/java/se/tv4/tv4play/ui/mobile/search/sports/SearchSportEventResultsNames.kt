package se.tv4.tv4play.ui.mobile.search.sports

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4playtab.databinding.FragmentSearchSportEventsResultBinding

/** The sport events grid (layout id sport_event_results_recycler). */
internal val FragmentSearchSportEventsResultBinding.sportEvents: RecyclerView
    get() = sportEventResultsRecycler

/** Asks for the next page of sport event results. */
internal fun SearchViewModel.loadNextPage() = loadMoreSportEvents()

/**
 * The tracking data of a result panel under the names the sport event results use: the page's
 * path, the panel's content type as its id, its name as title and its position as row index.
 */
internal fun PanelMetaData(pagePath: String, modeContentType: String?, panelName: String?, widgetPosition: Int): PanelMetaData =
    PanelMetaData(pageName = pagePath, panelId = modeContentType, panelTitle = panelName, panelRowIndex = widgetPosition)
