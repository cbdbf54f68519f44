/*
 * Shown rows, rows hidden behind the expand button, and where those go.
 */
package se.tv4.tv4play.ui.common.sports.model

data class SportsTableauState(
    val showItems: List<SportsTableauItem>,
    val hiddenItems: List<SportsTableauItem>,
    val hiddenItemsIndex: Int
)
