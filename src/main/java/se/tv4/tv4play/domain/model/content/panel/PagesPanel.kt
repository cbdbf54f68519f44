/*
 * Models a pages panel with a compact flag; toPaginated hands out its content as the pagination
 * state, and merge joins in the items of another PagesPanel.
 */
package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated

data class PagesPanel(
    override val id: String,
    override val title: String,
    val content: PagesPanelContent,
    val isCompact: Boolean,
) : PaginatedPanel {
    override fun toPaginated(): Paginated = content

    /**
     * The argument's items are placed before this panel's, while id, title, isCompact and the rest
     * of content stay as in this panel; any other panel type returns this.
     */
    override fun merge(panel: PaginatedPanel): PaginatedPanel = when (panel) {
        is PagesPanel -> copy(content = content.copy(items = panel.content.items + content.items))
        else -> this
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PagesPanel) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (isCompact != other.isCompact) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + isCompact.hashCode()
        return result
    }
}
