package se.tv4.tv4play.domain.model.content.misc

import java.util.Calendar

/**
 * A backend date-time: its readable forms, the ISO string it came as and that string parsed into a calendar.
 */
data class DateTime(
    val readableDateTime: String,
    val readableDate: String,
    val isoString: String,
    val calendar: Calendar,
) {
    /** The instant as a Date. */
    fun toDate(): java.util.Date = calendar.time
}
