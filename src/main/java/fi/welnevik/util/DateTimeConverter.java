package fi.welnevik.util;

import androidx.room.TypeConverter;

import org.joda.time.DateTime;

/** Room's conversion of the older app's times: stored as epoch milliseconds, null as null. */
public class DateTimeConverter {
    @TypeConverter
    public static DateTime fromMillis(Long millis) {
        return millis == null ? null : new DateTime(millis);
    }

    @TypeConverter
    public static Long toMillis(DateTime time) {
        return time == null ? null : time.getMillis();
    }
}
