/*
 * A requested page of a list: its start offset and maximum item count.
 */
package se.tv4.tv4play.domain.model.content.pagination

data class PaginationInput(
    val offset: Int,
    val limit: Int,
)
