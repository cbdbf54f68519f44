/*
 * Room type converters that turn a stored epoch-millisecond column into a Calendar and back.
 */
package se.tv4.tv4play.api.storage.impl.polls.converters

import androidx.room.TypeConverter
import java.util.Calendar

/** Stores a Calendar as its epoch milliseconds. */
class DateConverter {
    /**
     * A null column stays null; otherwise a new Calendar in the default time zone is set to that
     * instant.
     */
    @TypeConverter
    fun fromTimestamp(value: Long?): Calendar? = value?.let { Calendar.getInstance().apply { timeInMillis = it } }

    @TypeConverter
    fun dateToTimestamp(calendar: Calendar): Long = calendar.timeInMillis
}
