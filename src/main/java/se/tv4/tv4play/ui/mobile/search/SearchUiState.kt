/*
 * Holds the search screen's state: history, popular items, the current search and the selected
 * tab, with EMPTY as the blank start.
 */
package se.tv4.tv4play.ui.mobile.search

import se.tv4.tv4play.services.search.model.SearchState

data class SearchUiState(
    val history: List<Any>,
    val popular: List<Any>,
    val search: SearchState,
    val tabPosition: Int,
) {

    /**
     * Computed once per instance; copy builds a new instance, so it follows the new query.
     */
    val isQueryBlank: Boolean = search.query.isBlank()

    companion object {
        val EMPTY = SearchUiState(
            history = emptyList(),
            popular = emptyList(),
            search = SearchState.EMPTY,
            tabPosition = 0,
        )
    }
}
