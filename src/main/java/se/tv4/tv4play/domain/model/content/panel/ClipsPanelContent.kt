/*
 * Clips of a clips panel loaded so far; ClipsPanel.appendTo grows items and keeps the newer page's
 * paging.
 */
package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.pagination.Paginated
import se.tv4.tv4play.domain.model.content.pagination.Pagination

data class ClipsPanelContent(
    val items: List<Clip>,
    override val pagination: Pagination,
) : Paginated
