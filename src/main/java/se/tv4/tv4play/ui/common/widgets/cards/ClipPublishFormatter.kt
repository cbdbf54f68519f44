/*
 * Builds a clip's publish label: "date  •  relative time" when both values are present, otherwise
 * whichever one is present, otherwise an empty string. The relative part compares the air time
 * with the current time in milliseconds. It picks a plural resource for either a future ("in …")
 * or a past ("… ago") phrase, based on minute, hour, day, week, month and year counts.
 */
package se.tv4.tv4play.ui.common.widgets.cards

import android.content.Context

import fi.welnevik.R

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import se.tv4.tv4play.domain.util.DateTimeUtils

class ClipPublishFormatter {
    companion object {
        /**
         * Weeks are whole 7-day blocks truncated toward zero. Months are weeks / 4 and years are
         * months / 12, so a "month" is 4 weeks and a "year" is 48 weeks.
         */
        private fun appendRelativeTime(parent: StringBuilder, context: Context, airTimeCalendar: Calendar) {
            val now = DateTimeUtils.helsinkiCalendar()
            val diff = now.timeInMillis - airTimeCalendar.timeInMillis

            val diffInWeeks = ((now.timeInMillis - airTimeCalendar.timeInMillis) / (7 * 24 * 60 * 60 * 1000L)).toInt()
            val diffInMonths = diffInWeeks / 4
            val diffInYears = diffInMonths / 12
            val difInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff)
            val diffInHours = TimeUnit.MINUTES.toHours(difInMinutes).toInt()
            val diffInDaysFromToday = TimeUnit.MINUTES.toDays(difInMinutes).toInt()

            val text = when {
                // Because of truncation, this branch starts only 21 days ahead. At 15 days ahead
                // diffInWeeks is -2, so the hours branch below gives 360 hours.
                diffInWeeks < -2 -> context.resources.getQuantityString(
                        R.plurals.labels__dist__airtime_in_days,
                        abs(diffInDaysFromToday),
                        abs(diffInDaysFromToday)
                )
                difInMinutes < -1 * 60 -> context.resources.getQuantityString(
                        R.plurals.labels__dist__airtime_in_hours,
                        abs(diffInHours),
                        abs(diffInHours)
                )
                // Up to exactly 60 minutes ahead. At -60 the hours test (< -60) fails, and the
                // label reads "in 60 minutes".
                difInMinutes < 0 -> context.resources.getQuantityString(
                        R.plurals.labels__dist__airtime_in_minutes,
                        abs(difInMinutes).toInt(),
                        abs(difInMinutes)
                )
                // Covers 0 to 59 minutes ago, so an air time of now gives the zero-minutes plural.
                difInMinutes < 60 -> context.resources.getQuantityString(
                        R.plurals.time__dist__minutes_ago,
                        difInMinutes.toInt(),
                        difInMinutes
                )
                difInMinutes < 60 * 24 -> context.resources.getQuantityString(
                        R.plurals.time__dist__hours_ago,
                        diffInHours,
                        diffInHours
                )
                // Covers one day up to 13 days. Example: 10 days ago gives diffInWeeks 1, so the
                // label is days_ago with 10.
                diffInWeeks < 2 -> context.resources.getQuantityString(R.plurals.time__dist__days_ago, diffInDaysFromToday, diffInDaysFromToday)
                diffInMonths < 1 -> context.resources.getQuantityString(R.plurals.time__dist__weeks_ago, diffInWeeks, diffInWeeks)
                // 30 days ago gives 4 weeks and 1 month, so the label is months_ago with 1. 336
                // days gives 48 weeks and 12 months and falls through to years_ago with 1.
                diffInMonths < 12 -> context.resources.getQuantityString(R.plurals.time__dist__months_ago, diffInMonths, diffInMonths)
                else -> context.resources.getQuantityString(R.plurals.time__dist__years_ago, diffInYears, diffInYears)
            }
            parent.append(text)
        }

        fun formatPublishDate(context: Context, date: String?, airTime: Calendar?): String {
            val result = StringBuilder()
            if (airTime != null && date != null && date.isNotEmpty()) {
                result.append(date)
                // Together with the next two appends, this puts three spaces on each side of the
                // bullet.
                result.append(" ")
                result.append("  •  ")
                result.append(" ")

                appendRelativeTime(result, context, airTime)
            } else {
                (airTime)?.apply { appendRelativeTime(result, context, airTime) } ?: (date)?.apply {
                    if (date.isNotEmpty()) {
                        result.append(date)
                    }
                }
            }

            return result.toString()
        }
    }
}
