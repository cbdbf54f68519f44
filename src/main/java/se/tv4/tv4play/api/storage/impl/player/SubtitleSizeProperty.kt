/*
 * Converts between SubtitleSize values and lowercase strings stored under one fixed preferences
 * key. A null size is never written as a value; instead the key is removed.
 */
package se.tv4.tv4play.api.storage.impl.player

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import se.tv4.nordicplayer.state.SubtitleSize

/** Stores the subtitle size as a lowercase name; no stored value means no size is set. */
class SubtitleSizeProperty(
    private val sharedPreferences: SharedPreferences,
) : ReadWriteProperty<Any, SubtitleSize?> {
    private val key = "se.tv4.tv4play.shared_preferences.subtitleSize"
    /**
     * Null, so an unrecognised stored string reads back as null, the same as a missing key.
     */
    private val defaultValue: SubtitleSize? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): SubtitleSize? {
        // A stored "large" gives SubtitleSize.Large. A stored "xl" falls to else and returns null.
        return when (sharedPreferences.getString(key, null)) {
            "small" -> SubtitleSize.Small
            "medium" -> SubtitleSize.Medium
            "large" -> SubtitleSize.Large
            "huge" -> SubtitleSize.Huge
            null -> null
            else -> defaultValue
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: SubtitleSize?) {
        // This when is used as a value without an else branch, so it compiles only while
        // SubtitleSize has exactly these four cases plus null.
        val subtitleSizeString = when (value) {
            SubtitleSize.Small -> "small"
            SubtitleSize.Medium -> "medium"
            SubtitleSize.Large -> "large"
            SubtitleSize.Huge -> "huge"
            null -> null
        }

        sharedPreferences.edit {
            // Null removes the key instead of storing a string, so getValue then takes its null
            // branch.
            if (subtitleSizeString == null) {
                remove(key)
            } else {
                putString(key, subtitleSizeString)
            }
        }
    }
}
