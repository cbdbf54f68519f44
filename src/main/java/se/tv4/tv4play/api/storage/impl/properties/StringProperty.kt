/*
 * Property delegate that stores a nullable String under a key fixed inside the class, independent
 * of the delegated property's name.
 */
package se.tv4.tv4play.api.storage.impl.properties

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StringProperty(
    private val sharedPreferences: SharedPreferences,
) : ReadWriteProperty<Any, String?> {

    private val key: String = "se.tv4.tv4play.shared_preferences.ad_immunity_remaining_asset_id"
    private val defaultValue: String = ""

    override fun getValue(thisRef: Any, property: KProperty<*>): String? {
        // When the key is absent the getter yields "" rather than null, so callers see empty text
        // for an unset value.
        return sharedPreferences.getString(key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        // SharedPreferences treats a null value here like remove(), so after assigning null the
        // getter returns "" again.
        sharedPreferences.edit().putString(key, value).apply()
    }
}
