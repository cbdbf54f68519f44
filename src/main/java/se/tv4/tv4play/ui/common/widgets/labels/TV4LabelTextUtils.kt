package se.tv4.tv4play.ui.common.widgets.labels

import android.content.Context

import fi.welnevik.R

import java.util.Calendar
import java.util.Date

import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.domain.util.LocaleUtils

/** Houses utilities for labeling text */
object TV4LabelTextUtils {
    /** Formats an upper case airtime label for [date], relative to today where possible. */
    fun formatAirtime(context: Context, date: Date): String {
        // Today and each reference day use the Helsinki calendar, so "today" follows that zone
        // rather than the device zone.
        val startDate = DateTimeUtils.toHelsinkiCalendar(date)
        val today = DateTimeUtils.helsinkiCalendar()
        val tomorrow = DateTimeUtils.helsinkiCalendar().apply { add(Calendar.DAY_OF_YEAR, 1) }
        val yesterday = DateTimeUtils.helsinkiCalendar().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val dayBeforeYesterday = DateTimeUtils.helsinkiCalendar().apply { add(Calendar.DAY_OF_YEAR, -2) }
        // Branches are checked in order on the day of year, and the past branch also compares the
        // year. With today at day 100: 100 is
        // today, 101 tomorrow, 99 yesterday, 98 or less gives the day and month, and 102 or more
        // shows only the month.
        val dateText = when {
            today.get(Calendar.DAY_OF_YEAR) == startDate.get(Calendar.DAY_OF_YEAR) ->
                context.getString(R.string.labels__airtime_today, DateTimeUtils.formatTime(date))
            tomorrow.get(Calendar.DAY_OF_YEAR) == startDate.get(Calendar.DAY_OF_YEAR) ->
                context.getString(R.string.labels__airtime_tomorrow, DateTimeUtils.formatTime(date))
            yesterday.get(Calendar.DAY_OF_YEAR) == startDate.get(Calendar.DAY_OF_YEAR) ->
                context.getString(R.string.labels__airtime_yesterday, DateTimeUtils.formatTime(date))
            dayBeforeYesterday.get(Calendar.YEAR) > startDate.get(Calendar.YEAR) ||
                (dayBeforeYesterday.get(Calendar.YEAR) == startDate.get(Calendar.YEAR) &&
                    dayBeforeYesterday.get(Calendar.DAY_OF_YEAR) >= startDate.get(Calendar.DAY_OF_YEAR)) -> {
                val day = DateTimeUtils.compactDateFormat.format(date)
                val month = DateTimeUtils.monthFormat.format(date)
                "$day $month ${DateTimeUtils.formatTime(date)}"
            }
            else -> context.getString(R.string.labels__airtime_future, DateTimeUtils.monthFormat.format(date))
        }
        // Uppercased with the app locale so the casing rules match the language of the strings.
        return dateText.uppercase(LocaleUtils.locale)
    }
}
