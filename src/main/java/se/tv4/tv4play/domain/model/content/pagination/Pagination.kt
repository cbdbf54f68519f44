package se.tv4.tv4play.domain.model.content.pagination

/** Paging state of a list: items in total, the offset of the next page and whether there is one. */
data class Pagination(
    val totalCount: Int,
    val nextPageOffset: Int,
    val hasNextPage: Boolean,
) {
    companion object {
        /** No items and no further page. */
        val EMPTY = Pagination(totalCount = 0, nextPageOffset = 0, hasNextPage = false)
    }
}
