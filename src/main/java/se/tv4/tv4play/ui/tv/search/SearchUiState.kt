/*
 * Immutable snapshot of the search screen: history, popular items, the current search state, the
 * chosen filter and a modified-items flag.
 */
package se.tv4.tv4play.ui.tv.search

import se.tv4.tv4play.services.search.model.SearchState

data class SearchUiState(
	val history: List<Any>,
	val popular: List<Any>,
	val search: SearchState,
	val assetFilter: SearchAssetFilter,
	val didModifyExistingItems: Boolean
) {
	companion object {
		/**
		 * Empty lists, the empty search, the ALL filter and no modifications.
		 */
		val DEFAULT = SearchUiState(
			history = emptyList(),
			popular = emptyList(),
			search = SearchState.EMPTY,
			assetFilter = SearchAssetFilter.ALL,
			didModifyExistingItems = false
		)
	}

	/**
	 * Computed in the constructor, so copy() recomputes it: a query of "" gives true, "a" gives
	 * false.
	 */
	val searchEmpty: Boolean = (search.query.length == 0)
}
