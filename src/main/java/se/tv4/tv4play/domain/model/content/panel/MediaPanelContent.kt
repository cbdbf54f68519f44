package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated
import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.domain.model.content.program.ProgramAsset

/** Movies and series of a media panel. */
data class MediaPanelContent(
    val items: List<ProgramAsset>,
    override val pagination: Pagination,
) : Paginated
