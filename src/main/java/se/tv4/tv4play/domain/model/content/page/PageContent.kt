package se.tv4.tv4play.domain.model.content.page

import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.domain.model.content.panel.Panel

/** The panels of a page loaded so far and the paging of the rest. */
data class PageContent(
    val panels: List<Panel>,
    val pagination: Pagination,
)
