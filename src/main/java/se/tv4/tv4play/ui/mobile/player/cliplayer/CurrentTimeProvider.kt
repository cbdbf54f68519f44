package se.tv4.tv4play.ui.mobile.player.cliplayer

import java.util.Calendar
import se.tv4.tv4play.domain.util.DateTimeUtils

/** The current time, as asset availability is checked against it. */
internal class CurrentTimeProvider : () -> Calendar {
    override fun invoke(): Calendar = DateTimeUtils.gmtCalendar()
}
