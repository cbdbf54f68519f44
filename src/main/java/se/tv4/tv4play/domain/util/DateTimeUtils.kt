/*
 * Formats and parses dates and times for display in the UK locale from LocaleUtils. Display
 * formatters are created lazily once and then reused. parseCalendar builds fresh parsers on each
 * call, rewrites the offset text so SimpleDateFormat's Z pattern accepts it, and returns the
 * instant as a Europe/Helsinki calendar. percentElapsed and daysBetween compare calendars by epoch
 * milliseconds.
 */
package se.tv4.tv4play.domain.util

import se.tv4.tv4play.domain.model.content.misc.Duration
import timber.log.Timber
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.round

object DateTimeUtils {
    private val isoOffsetFormat by lazy { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", LocaleUtils.locale) }
    private val dayFormat by lazy { SimpleDateFormat("dd", LocaleUtils.locale) }
    private val timeFormat by lazy { SimpleDateFormat("HH:mm", LocaleUtils.locale) }
    private val hourMinuteFormat by lazy { SimpleDateFormat("HH:mm", LocaleUtils.locale) }
    /**
     * Unlike the other formatters this is a Lazy object, not a delegate, so callers read it
     * through value.
     */
    val weekdayFormat = lazy { SimpleDateFormat("EEEE", LocaleUtils.locale) }
    private val dateTimeFormat by lazy { SimpleDateFormat("d MMM, HH:mm", LocaleUtils.locale) }
    val monthFormat by lazy { SimpleDateFormat("MMMM", LocaleUtils.locale) }
    private val yearFormat by lazy { SimpleDateFormat("yyyy", LocaleUtils.locale) }
    private val isoDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", LocaleUtils.locale) }
    val compactDateFormat by lazy { SimpleDateFormat("yyyyMMdd", LocaleUtils.locale) }
    private val shortDateFormat by lazy { SimpleDateFormat("d MMM", LocaleUtils.locale) }

    private val timeOffsetPattern = Regex("\\+\\d{2}:\\d{2}$")

    /**
     * Replaces "Z" with "+0000" and turns a trailing "+hh:mm" offset into "+hhmm".
     */
    private fun normalizeOffset(value: String): String {
        // SimpleDateFormat's Z pattern expects +hhmm, so 12:30:00Z becomes 12:30:00+0000 and
        // 12:30:00+02:00 becomes 12:30:00+0200.
        var result = value.replace("Z", "+0000")
        val match = timeOffsetPattern.find(result)

        if (match != null) {
            result = result.substring(0, match.range.first) +
                    match.value.replace(":", "")
        }

        return result
    }

    fun formatShortDate(date: Date): String {
        return shortDateFormat.format(date)
    }

    /**
     * Only the calendar's instant reaches the formatter, which has no zone set, so the fields show
     * in the default time zone, not the calendar's.
     */
    fun formatDateTime(date: Calendar): String {
        return dateTimeFormat.format(date.time)
    }

    fun formatTime(date: Date): String {
        return timeFormat.format(date)
    }

    fun formatTimeRange(start: Calendar?, end: Calendar?): String? {
        val startFormat = if (start != null) formatTime(start.time) else ""
        val endFormat = if (end != null) formatTime(end.time) else ""
        // A missing end yields just the start text, which may be empty; a missing start with an
        // end yields " - 18:00".
        return if (endFormat.isNotEmpty()) "$startFormat - $endFormat" else startFormat
    }

    fun formatTimeRangeWithDuration(calendar: Calendar?, duration: Duration): String? {
        var time = if (calendar != null) formatTime(calendar.time) else ""
        // The end is a new Helsinki calendar, so the caller's calendar is left unchanged; 20:00
        // with 5400 seconds gives "20:00 - 21:30", and a non-positive duration gives only the
        // start.
        if (duration.seconds > 0) {
            val endTime = if (calendar != null) toHelsinkiCalendar(calendar.time) else null
            endTime?.add(Calendar.SECOND, duration.seconds)
            val endFormat = endTime?.let { formatTime(it.time) } ?: ""
            if (endFormat.isNotEmpty()) {
                time = "$time - $endFormat"
            }
        }
        return time
    }

    fun helsinkiCalendar(): Calendar {
        return Calendar.getInstance(
            LocaleUtils.locale
        ).apply {
            timeZone = TimeZone.getTimeZone("Europe/Helsinki")
        }
    }

    /** The current time in epoch seconds. */
    @JvmStatic
    fun unixTime(): Long = System.currentTimeMillis() / 1000

    @JvmStatic
    fun gmtCalendar(): Calendar {
        return Calendar.getInstance(
            LocaleUtils.locale
        ).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }
    }

    /**
     * Null or blank input gives null; the pattern without milliseconds is tried before the one
     * with them.
     */
    fun parseCalendar(value: String?): Calendar? {
        if (value.isNullOrBlank()) {
            return null
        }
        val normalizedValue = normalizeOffset(value)
        val parseDate = parseFirstFormat(
            normalizedValue,
            SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ",
                LocaleUtils.locale
            ).apply {
                timeZone = TimeZone.getTimeZone("Europe/Helsinki")
            },
            SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                LocaleUtils.locale
            ).apply {
                timeZone = TimeZone.getTimeZone("Europe/Helsinki")
            }
        )
        return parseDate?.let(::toHelsinkiCalendar)
    }

    private fun parseFirstFormat(
        value: String,
        vararg formats: DateFormat
    ): Date? {
        var exception: ParseException? = null
        formats.forEach { format ->
            try {
                // This return leaves parseFirstFormat from inside the inline forEach, so the first
                // format that parses wins.
                return format.parse(value)
            } catch (e: ParseException) {
                exception = e
            }
        }
        // Reached only when no format parsed; the last exception is logged, and an empty format
        // list returns null without logging.
        exception?.let {
            Timber.w(it, "Failed to parse date string $value")
        }
        return null
    }

    fun percentElapsed(start: Calendar, end: Calendar): Int {
        val totalTime = end.timeInMillis - start.timeInMillis
        val timeSinceStart = helsinkiCalendar().timeInMillis - start.timeInMillis
        // The result is truncated and not clamped: start 20:00, end 22:00 and now 20:30 give 25,
        // and times outside the range give values below 0 or above 100. Equal start and end make
        // the division infinity or NaN, which toInt maps to Int.MAX_VALUE, Int.MIN_VALUE or 0.
        return (timeSinceStart.toDouble() / totalTime.toDouble() * 100).toInt()
    }

    fun daysBetween(start: Calendar, end: Calendar): Int {
        val totalTime = end.timeInMillis - start.timeInMillis
        // Negative spans count as zero, then days are rounded with ties to even: 30 hours gives 1
        // and 60 hours gives 2.
        return round(
            max(
                0.0,
                totalTime.toDouble()
            ) / TimeUnit.DAYS.toMillis(1)
        ).toInt()
    }

    fun toHelsinkiCalendar(date: Date): Calendar {
        return helsinkiCalendar().apply {
            timeInMillis = date.time
        }
    }
}
