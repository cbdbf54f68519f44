package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated

/**
 * Panel whose content is paged and can be merged page by page.
 */
interface PaginatedPanel : Panel {
    fun toPaginated(): Paginated

    // Puts the items of a panel of the same type in front of this panel's items, keeping this panel's pagination.
    fun merge(panel: PaginatedPanel): PaginatedPanel
}
