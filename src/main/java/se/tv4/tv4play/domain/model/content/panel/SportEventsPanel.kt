package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated

/**
 * Models a panel of sport events whose content is its pagination state; merge puts another
 * SportEventsPanel's items ahead of this one's and keeps this panel's id, title and other content
 * fields, while other panel types leave it unchanged.
 */
data class SportEventsPanel(
    override val id: String,
    override val title: String,
    val content: SportEventsPanelContent,
) : PaginatedPanel {
    override fun toPaginated(): Paginated = content

    override fun merge(panel: PaginatedPanel): PaginatedPanel = when (panel) {
        is SportEventsPanel -> copy(content = content.copy(items = panel.content.items + content.items))
        else -> this
    }

    /**
     * Compares the same three properties that hashCode below combines, so equal panels hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SportEventsPanel) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (content != other.content) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + content.hashCode()
        return result
    }
}
