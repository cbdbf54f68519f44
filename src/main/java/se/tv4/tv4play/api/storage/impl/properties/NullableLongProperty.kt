/*
 * Property delegate for a nullable Long under a fixed SharedPreferences key, mapping null to an
 * absent key so that "unset" stays distinct from a stored zero.
 */
package se.tv4.tv4play.api.storage.impl.properties

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NullableLongProperty(
    private val sharedPreferences: SharedPreferences,
) : ReadWriteProperty<Any, Long?> {

    private val key: String = "se.tv4.tv4play.shared_preferences.ad_immunity_remaining_ms"
    private val defaultValue: Long? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): Long? {
        // getLong cannot signal absence, so contains() decides instead; a stored 0 therefore reads
        // back as 0, not null.
        return if (sharedPreferences.contains(key)) {
            sharedPreferences.getLong(key, 0L)
        } else defaultValue
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long?) {
        sharedPreferences.edit()
                .apply {
                    // Removing the key rather than writing a placeholder keeps the getter's
                    // contains() check returning null after a null assignment.
                    if (value == null) {
                        remove(key)
                    } else {
                        putLong(key, value)
                    }
                }
                .apply()
    }
}
