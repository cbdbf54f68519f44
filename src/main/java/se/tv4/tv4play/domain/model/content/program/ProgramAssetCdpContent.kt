/*
 * Immutable holder of a program's recommendations and clips panels, where a panel update produces
 * a new copy instead of changing this one.
 */
package se.tv4.tv4play.domain.model.content.program

import se.tv4.tv4play.domain.model.content.panel.ClipsPanel

data class ProgramAssetCdpContent(
    val recommendations: List<*>,
    val hasPanels: Boolean,
    val clipsPanels: List<ClipsPanel>,
) {
    /**
     * Matching is by id, so every panel that shares the new panel's id is swapped and list order
     * is kept. If no id matches, the copy has the same panels.
     */
    fun replacePanel(panel: ClipsPanel): ProgramAssetCdpContent =
        this.copy(clipsPanels = clipsPanels.map { p -> if (panel.id == p.id) panel else p })
}
