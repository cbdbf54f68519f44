/*
 * Holds one page of search results with its query, total hit count, more-results flag and next
 * offset.
 */
package se.tv4.tv4play.services.search.model

data class SearchResult<T>(
    val queryString: String,
    val totalHits: Int,
    val items: List<T>,
    val hasMore: Boolean,
    val nextOffset: Int,
) {
    val totalCount = items.count()
    val empty = items.isEmpty()

    fun withItems(items: List<T>) = copy(items = items)
}
