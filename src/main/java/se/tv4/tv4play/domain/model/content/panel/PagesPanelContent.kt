/*
 * Pages that a pages panel lists and that have been loaded so far, each paired with its panel item
 * id, plus the paging.
 */
package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.page.PagesPanelContentItem
import se.tv4.tv4play.domain.model.content.pagination.Paginated
import se.tv4.tv4play.domain.model.content.pagination.Pagination

data class PagesPanelContent(
    val items: List<PagesPanelContentItem>,
    override val pagination: Pagination,
) : Paginated
