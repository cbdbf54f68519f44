package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.domain.model.content.pagination.Paginated
import se.tv4.tv4play.domain.model.content.pagination.Pagination

/** The episodes of a season loaded so far. */
data class SeasonContent(
    val items: List<Episode>,
    override val pagination: Pagination,
) : Paginated
