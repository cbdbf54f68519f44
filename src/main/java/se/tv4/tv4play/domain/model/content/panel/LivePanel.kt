package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated

data class LivePanel(
    override val id: String,
    override val title: String,
    val content: LivePanelContent,
) : PaginatedPanel {

    override fun toPaginated(): Paginated = content

    /** Another LivePanel's items go before this panel's; other panel types leave it unchanged. */
    override fun merge(panel: PaginatedPanel): PaginatedPanel = when (panel) {
        is LivePanel -> copy(content = content.copy(items = panel.content.items + content.items))
        else -> this
    }
}
