package se.tv4.tv4play.domain.model.content.pagination

/** Content loaded page by page. */
interface Paginated {
    val pagination: Pagination
}
