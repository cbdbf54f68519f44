/*
 * Holds a non-paginated grid of program assets, with value equality and a readable toString
 * written by hand, since it is not a data class.
 */
package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.program.ProgramAsset

class ProgramGridPanel(
    override val id: String,
    val items: List<ProgramAsset>,
    override val title: String,
) : Panel {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgramGridPanel) return false

        // Two grids are equal only when their items match in the same order, because List equality
        // is ordered.
        if (id != other.id) return false
        if (title != other.title) return false
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }

    override fun toString(): String = "ProgramGridPanel(id=$id, title=$title, items=$items)"
}
