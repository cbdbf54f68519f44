package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated

data class ClipsPanel(
    override val id: String,
    override val title: String,
    val content: ClipsPanelContent,
) : PaginatedPanel {
    override fun toPaginated(): Paginated = content

    /** Another ClipsPanel's clips go before this panel's; other panel types return this unchanged. */
    override fun merge(panel: PaginatedPanel): PaginatedPanel = when (panel) {
        is ClipsPanel -> appendTo(panel)
        else -> this
    }

    /** This page of clips added after the given panel's clips, keeping this page's paging. */
    fun appendTo(panel: ClipsPanel): ClipsPanel =
        copy(content = content.copy(items = panel.content.items + content.items))
}
