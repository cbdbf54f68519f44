package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.pagination.Paginated
import se.tv4.tv4play.domain.model.content.pagination.Pagination

/** Channels, movies, episodes and sport events of a live panel. */
data class LivePanelContent(
    val items: List<Asset>,
    override val pagination: Pagination,
) : Paginated
