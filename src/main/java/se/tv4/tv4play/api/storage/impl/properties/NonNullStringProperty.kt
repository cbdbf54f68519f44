/*
 * Property delegate that keeps a String in SharedPreferences under a fixed key and never returns
 * null.
 */
package se.tv4.tv4play.api.storage.impl.properties

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads "" until a value has been stored.
 */
internal class NonNullStringProperty(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
) : ReadWriteProperty<Any, String> {
    override fun getValue(thisRef: Any, property: KProperty<*>): String {
        // Null is passed as the fallback, so a missing key can be told apart from a stored value
        // before it is replaced.
        return sharedPreferences.getString(key, null) ?: ""
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
        // Writes with apply(), so the new value is readable at once while the disk write happens
        // later.
        sharedPreferences.edit().putString(key, value).apply()
    }
}
