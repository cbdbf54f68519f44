/*
 * Property delegate that persists a nullable Calendar as formatted text under one
 * SharedPreferences key. Reading parses the stored text through DateTimeUtils.parseCalendar and
 * yields null when the key is absent. Assigning null removes the key, so the next read returns
 * null again.
 */
package se.tv4.tv4play.api.storage.impl.properties

import android.content.SharedPreferences
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.domain.util.LocaleUtils

class DateTimeProperty(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
) : ReadWriteProperty<Any, Calendar?> {

  override fun getValue(thisRef: Any, property: KProperty<*>): Calendar? =
      sharedPreferences.getString(key, null)?.let { DateTimeUtils.parseCalendar(it) }

  override fun setValue(thisRef: Any, property: KProperty<*>, value: Calendar?) {
    value
        ?.let {
          val editor = sharedPreferences.edit()
          // Stored as an ISO-8601 timestamp with offset
          val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", LocaleUtils.locale)
          // The instant is rendered in this fixed zone with its offset, so the stored text names
          // the same moment whatever the device's default zone is.
          format.timeZone = TimeZone.getTimeZone("Europe/Helsinki")
          editor.putString(key, format.format(it.time)).apply()
        }
        ?: sharedPreferences.edit().remove(key).apply()
  }
}
