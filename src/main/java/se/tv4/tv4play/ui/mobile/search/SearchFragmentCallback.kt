/*
 * Applies one of three reactions to the search screen's fragment, chosen by kind. Kind 0 renders a
 * SearchUiState into the tab adapter, the input field, the loading overlay and the child result
 * fragment. Kind 1 logs a backspace search abandonment when it is given true. Any other kind
 * treats the argument as a tab index: it scrolls the tab strip and writes the index back into the
 * view model's uiState. That new state carries the selected tab that kind 0 reads, so it can
 * update the adapter's selection and pick the result fragment. Each argument is cast without a
 * check, so each kind must be given the matching type.
 */
package se.tv4.tv4play.ui.mobile.search

import android.transition.TransitionManager
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.events.SearchAbandonmentType
import se.tv4.tv4play.services.tracking.events.SearchEvent
import se.tv4.tv4play.services.tracking.events.SearchViewType
import se.tv4.tv4play.ui.common.widgets.textfield.updateText
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.search.all.SearchAllResultsFragment
import se.tv4.tv4play.ui.mobile.search.clips.SearchClipResultsFragment
import se.tv4.tv4play.ui.mobile.search.empty.SearchEmptyResultFragment
import se.tv4.tv4play.ui.mobile.search.error.SearchErrorFragment
import se.tv4.tv4play.ui.mobile.search.pages.SearchContentPageResultsFragment
import se.tv4.tv4play.ui.mobile.search.programs.SearchProgramResultsFragment
import se.tv4.tv4play.ui.mobile.search.sports.SearchSportEventResultsFragment
import se.tv4.tv4play.ui.mobile.search.suggestions.SearchSuggestionsFragment
import se.tv4.tv4play.ui.mobile.search.tabs.SearchTab

/**
 * kind is fixed at construction and decides how every later argument is cast and handled.
 */
class SearchFragmentCallback(val fragment: SearchFragment, val kind: Int) : (Any?) -> Unit {

    override fun invoke(it: Any?) {
        when (this.kind) {
            0 -> {
                // An argument that is not a SearchUiState throws ClassCastException here.
                val uiState = it as SearchUiState

        fragment.tabAdapter.run {
            // Comparing first avoids a full adapter refresh on each render when the tab has not
            // moved; a state with tabPosition 2 while 2 is already selected leaves the adapter
            // alone.
            if (uiState.tabPosition != selectedPosition) {
                selectedPosition = uiState.tabPosition
                notifyDataSetChanged()
            }
        }

        // The icon test uses isEmpty while the branches below use isQueryBlank, so a query of
        // three spaces shows the clear icon yet still takes the suggestions branch.
        fragment.binding!!.searchInput.updateText(uiState.search.query)
        fragment.binding!!.searchInputLayout.endIconDrawable = if (uiState.search.query.isEmpty()) {
            fragment.context?.getDrawable(R.drawable.ic_mic_24dp)
        } else {
            fragment.context?.getDrawable(R.drawable.ic_clear_24)
        }

        when {
            // Branches are checked in order, so a blank query wins over the searching, error and
            // empty flags, and searching wins over error and empty results.
            uiState.isQueryBlank -> {
                TransitionManager.beginDelayedTransition(fragment.binding!!.root)
                fragment.binding!!.loadingLayout.backgroundView.hide()
                fragment.binding!!.headerTabs.hide()
                fragment.showSearchResultFragment(SearchSuggestionsFragment::class.java)
            }
            // While searching, only the loading overlay is shown; the tabs and the current child
            // fragment stay as they were, with no transition.
            uiState.search.isSearching -> {
                fragment.binding!!.loadingLayout.backgroundView.show()
            }
            uiState.search.isError -> {
                TransitionManager.beginDelayedTransition(fragment.binding!!.root)
                fragment.binding!!.headerTabs.hide()
                fragment.binding!!.loadingLayout.backgroundView.hide()
                fragment.showSearchResultFragment(SearchErrorFragment::class.java)
            }
            uiState.search.hasEmptyResults -> {
                TransitionManager.beginDelayedTransition(fragment.binding!!.root)
                fragment.binding!!.headerTabs.hide()
                fragment.binding!!.loadingLayout.backgroundView.hide()
                fragment.showSearchResultFragment(SearchEmptyResultFragment::class.java)
            }
            else -> {
                TransitionManager.beginDelayedTransition(fragment.binding!!.root)
                fragment.binding!!.loadingLayout.backgroundView.hide()

                // With extended access only a programs tab is built, and its count falls back to 0
                // when the typed results or their programs are null.
                val tabs = if (fragment.searchViewModel.hasExtendedAccess()) {
                    val results = uiState.search.typedListResults
                    listOf(
                        SearchTab.ProgramsTab(fragment.getString(R.string.search__tabs__programs), results?.programs?.totalHits ?: 0),
                    )
                } else {
                    val allResults = uiState.search.allListResults
                    val results = uiState.search.typedListResults

                    listOf(
                        SearchTab.AllTab(fragment.getString(R.string.search__tabs__all_results), allResults?.totalHits ?: 0),
                        SearchTab.ProgramsTab(fragment.getString(R.string.search__tabs__programs), results?.programs?.totalHits ?: 0),
                        SearchTab.ClipsTab(fragment.getString(R.string.search__tabs__clips), results?.clips?.totalHits ?: 0),
                        SearchTab.SportsTab(fragment.getString(R.string.search__tabs__sportevent), results?.sportEvents?.totalHits ?: 0),
                        SearchTab.PagesTab(fragment.getString(R.string.search__tabs__pages), results?.pages?.totalHits ?: 0),
                    )
                }

                // Items are replaced on every render; with extended access the tab strip is
                // hidden, so the single tab is never visible.
                fragment.tabAdapter.items = tabs
                fragment.binding!!.headerTabs.setVisible(!fragment.searchViewModel.hasExtendedAccess())
                if (!fragment.searchViewModel.hasExtendedAccess()) {
                    // Positions follow the order of the tab list: 0 all, 1 programs, 2 clips, 3
                    // sports, 4 pages; any other value leaves the current child fragment in place.
                    when (uiState.tabPosition) {
                        0 -> fragment.showSearchResultFragment(SearchAllResultsFragment::class.java)
                        1 -> fragment.showSearchResultFragment(SearchProgramResultsFragment::class.java)
                        2 -> fragment.showSearchResultFragment(SearchClipResultsFragment::class.java)
                        3 -> fragment.showSearchResultFragment(SearchSportEventResultsFragment::class.java)
                        4 -> fragment.showSearchResultFragment(SearchContentPageResultsFragment::class.java)
                    }
                } else {
                    // With extended access, tabPosition is ignored and programs results are shown.
                    fragment.showSearchResultFragment(SearchProgramResultsFragment::class.java)
                }
                    }

                }
            }

            1 -> {
                // An argument that is not a Boolean throws here; false does nothing.
                val result = it as Boolean

        if (result) {
            // The query comes from the view model's uiState at call time, not from the input
            // field, and is sent with the fragment's searchTypes.
            fragment.trackingManager.value.trackEvent(SearchEvent.SearchAbandonment(SearchAbandonmentType.BACKSPACE, SearchViewType.LIST, fragment.searchViewModel.uiState.value.search.query, fragment.searchTypes))
        }
            }

            else -> {
                val position = it as Int

        fragment.binding!!.headerTabs.smoothScrollToPosition(position)
        val model = fragment.searchViewModel
        // Copying keeps the query, history and results and changes only the selected tab.
        model.uiState.value = model.uiState.value.copy(tabPosition = position)
            }

        }
    }
}
