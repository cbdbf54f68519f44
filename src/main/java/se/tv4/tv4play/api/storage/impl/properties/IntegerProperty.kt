/*
 * Property delegate that stores an Int in SharedPreferences under a fixed key.
 */
package se.tv4.tv4play.api.storage.impl.properties

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class IntegerProperty(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val defaultValue: Int
) : ReadWriteProperty<Any, Int> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Int {
        // Returns defaultValue until a value has been stored under key.
        return sharedPreferences.getInt(key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
        // apply() changes the in-memory value at once and saves it to disk asynchronously.
        sharedPreferences.edit().putInt(key, value).apply()
    }
}
