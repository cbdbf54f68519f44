/*
 * Models a media panel whose items arrive in pages: toPaginated exposes its content as the
 * pagination state, and merge joins in the items of another MediaPanel. Equality and hashing both
 * use all four constructor properties.
 */
package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.pagination.Paginated

data class MediaPanel(
    override val id: String,
    override val title: String,
    val content: MediaPanelContent,
    val cardDisplayRatio: MediaPanelCardDisplayRatio,
) : PaginatedPanel {
    override fun toPaginated(): Paginated = content

    /**
     * The argument's items go first, so this panel with [c, d] merged with one holding [a, b]
     * gives [a, b, c, d], and this panel's id, title, ratio and other content fields are kept. Any
     * other panel type leaves this one unchanged.
     */
    override fun merge(panel: PaginatedPanel): PaginatedPanel = when (panel) {
        is MediaPanel -> copy(content = content.copy(items = panel.content.items + content.items))
        else -> this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaPanel) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (cardDisplayRatio != other.cardDisplayRatio) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + cardDisplayRatio.hashCode()
        return result
    }
}
