package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated

data class ChannelPanel(
    override val id: String,
    override val title: String,
    val content: ChannelPanelContent,
    val type: ChannelPanelType,
) : PaginatedPanel {

    override fun toPaginated(): Paginated = content

    /** Another ChannelPanel's channels go before this panel's; other panel types leave it unchanged. */
    override fun merge(panel: PaginatedPanel): PaginatedPanel = when (panel) {
        is ChannelPanel -> copy(content = content.copy(items = panel.content.items + content.items))
        else -> this
    }
}
