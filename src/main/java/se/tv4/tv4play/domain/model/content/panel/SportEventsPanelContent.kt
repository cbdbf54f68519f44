/*
 * Sport events of a sport events panel loaded so far, with the paging of the remainder.
 */
package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated
import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.domain.model.content.sport.SportEvent

data class SportEventsPanelContent(
    val items: List<SportEvent>,
    override val pagination: Pagination,
) : Paginated {
}
