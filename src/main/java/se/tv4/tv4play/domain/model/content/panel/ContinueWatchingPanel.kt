package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated

/** The user's started videos; pages first show it empty and fetch its content on their own. */
data class ContinueWatchingPanel(
    override val id: String,
    override val title: String,
    val content: ContinueWatchingContent,
) : PaginatedPanel {
    override fun toPaginated(): Paginated = content

    /** Another ContinueWatchingPanel's items go before this panel's; other panel types return this unchanged. */
    override fun merge(panel: PaginatedPanel): PaginatedPanel = when (panel) {
        is ContinueWatchingPanel -> copy(content = content.copy(items = panel.content.items + content.items))
        else -> this
    }

    companion object {
        fun withContent(panel: ContinueWatchingPanel, content: ContinueWatchingContent): ContinueWatchingPanel =
            panel.copy(content = content)
    }
}
