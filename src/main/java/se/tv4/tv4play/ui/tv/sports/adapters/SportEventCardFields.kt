package se.tv4.tv4play.ui.tv.sports.adapters

import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.sport.SportEvent

/*
 * The sport event's fields under the names the TV tableau card reads them by.
 */

/** The league the event is played in. */
internal fun SportEvent.tournamentName(): String? = league

/** The round of the league, shown after the league. */
internal fun SportEvent.subtitle(): String? = round

/** Whether the event is broadcast from the studio. */
internal fun SportEvent.isStudio(): Boolean = isStudio

/** The sport of the event. */
internal fun SportEvent.eventDescription(): String? = sport

/** When the event starts. */
internal fun SportEvent.startTime(): DateTime? = startTime

/** The event's main image url, handed to [transform]. */
internal fun <T> SportEvent.imageUrl(transform: (String) -> T): T = transform(images.primary.url)
