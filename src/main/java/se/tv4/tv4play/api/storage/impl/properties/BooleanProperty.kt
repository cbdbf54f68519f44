/*
 * Kotlin property delegate that backs a Boolean with a single SharedPreferences key, returning the
 * given default while the key is absent and writing on every assignment.
 */
package se.tv4.tv4play.api.storage.impl.properties

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class BooleanProperty(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val defaultValue: Boolean
) : ReadWriteProperty<Any, Boolean> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // the setter does not block on storage.
        sharedPreferences.edit().putBoolean(key, value).apply()
    }
}
