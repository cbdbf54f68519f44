package se.tv4.tv4play.services.search.model

data class SearchState(
    val query: String,
    val allListResults: ListSearchResults.AllListSearchResults?,
    val typedListResults: ListSearchResults.TypedListSearchResults?,
    val isError: Boolean,
    val resultClicked: Boolean,
    /**
     * Set while a clicked result is being handled, so the loading indicator shows for that time
     * as well.
     */
    val isLoading: Boolean = false,
) {
    val hasResults =
        (allListResults != null && !allListResults.empty) ||
            (
                typedListResults != null &&
                    !typedListResults.empty
                )

    /**
     * Can be true alongside hasResults when one list is empty and the other is not. Both are false
     * when both lists are null.
     */
    val hasEmptyResults =
        (allListResults != null && allListResults.empty) ||
            (typedListResults != null && typedListResults.empty)

    /**
     * Searching means a click being handled, or a non-blank query with neither result list set
     * and no error.
     */
    val isSearching =
        isLoading || !isError && allListResults == null && typedListResults == null && query.isNotBlank()

    companion object {
        val EMPTY =
            SearchState(
                query = "",
                allListResults = null,
                typedListResults = null,
                isError = false,
                resultClicked = false,
            )
    }
}
