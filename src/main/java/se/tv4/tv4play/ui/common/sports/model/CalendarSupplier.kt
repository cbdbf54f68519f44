package se.tv4.tv4play.ui.common.sports.model

import java.util.Calendar

/**
 * Supplies a fixed "now" to the label factories, so a card's label matches the time it was bound
 * with.
 */
class CalendarSupplier(private val calendar: Calendar, val type: Int) : () -> Calendar {
    override fun invoke(): Calendar = calendar
}
