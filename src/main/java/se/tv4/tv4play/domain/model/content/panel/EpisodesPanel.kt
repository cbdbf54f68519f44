package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated

data class EpisodesPanel(
    override val id: String,
    override val title: String,
    val content: EpisodesPanelContent,
) : PaginatedPanel {
    override fun toPaginated(): Paginated = content

    /**
     * Another EpisodesPanel's items go before this panel's. Id, title and paging stay this panel's; other panel
     * types return this unchanged.
     */
    override fun merge(panel: PaginatedPanel): PaginatedPanel = when (panel) {
        is EpisodesPanel -> copy(content = content.copy(items = panel.content.items + content.items))
        else -> this
    }
}
