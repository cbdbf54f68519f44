package se.tv4.tv4play.domain.model.content.pagination

/** Paging state of a list: items in total, the offset of the next page and whether there is one. */
data class Pagination(
    val totalCount: Int,
    val nextPageOffset: Int,
    val hasNextPage: Boolean,
) {
    /** Whether there is a next page, as the list screens read it. */
    val hasMore: Boolean get() = hasNextPage
}
