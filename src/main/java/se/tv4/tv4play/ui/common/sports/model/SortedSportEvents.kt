/*
 * Bundles one snapshot's events: the live ones, plus past and future ones grouped by start hour.
 */
package se.tv4.tv4play.ui.common.sports.model

import java.util.Date
import se.tv4.tv4play.domain.model.content.sport.SportEvent

internal data class SortedSportEvents(
    val live: List<SportEvent>,
    val past: Map<Date, MutableList<SportEvent>>,
    val future: Map<Date, MutableList<SportEvent>>
)
