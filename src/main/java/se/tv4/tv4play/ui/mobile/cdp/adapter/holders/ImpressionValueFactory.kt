package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import java.util.Calendar
import se.tv4.tv4play.domain.util.DateTimeUtils

/** The clock the content page episode cards read their labels against: the current UTC time. */
object ImpressionValueFactory : () -> Calendar {
    override fun invoke(): Calendar = DateTimeUtils.gmtCalendar()
}
