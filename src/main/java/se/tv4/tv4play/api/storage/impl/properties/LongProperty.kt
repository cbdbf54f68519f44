/*
 * Property delegate that stores a Long in SharedPreferences under a key fixed inside the class,
 * ignoring the delegated property's name.
 */
package se.tv4.tv4play.api.storage.impl.properties

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LongProperty(
    private val sharedPreferences: SharedPreferences,
) : ReadWriteProperty<Any, Long> {

    /**
     * Every instance reads and writes this same key, so two properties delegated to LongProperty
     * share one stored value.
     */
    private val key: String = "se.tv4.tv4play.shared_preferences.lastRenoFetched"
    /**
     * Returned by the getter until a value has been stored.
     */
    private val defaultValue: Long = 0L

    override fun getValue(thisRef: Any, property: KProperty<*>): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }
}
