package se.tv4.tv4play.ui.tv.sports

/** What the TV sports tableau hands to its screen: a clicked event, or a view that took focus. */
sealed interface SportsTableauAction

/** An event card was clicked; the screen selects the event by its id. */
data class SelectEventById(val id: String) : SportsTableauAction

/** A tableau view (card, expand button, dates strip) took focus. */
object ViewFocused : SportsTableauAction
