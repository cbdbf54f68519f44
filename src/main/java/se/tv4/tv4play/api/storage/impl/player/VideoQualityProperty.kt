/*
 * Property delegate that keeps a VideoQualitySetting in SharedPreferences under one key, writing
 * the enum name and reading it back through parseVideoQualitySetting.
 */
package se.tv4.tv4play.api.storage.impl.player

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import se.tv4.tv4play.domain.model.config.VideoQualitySetting
import se.tv4.tv4play.domain.model.config.parseVideoQualitySetting

/**
 * Stores the setting by name; a missing or unknown name reads as the default.
 */
internal class VideoQualityProperty(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val defaultValue: VideoQualitySetting,
) : ReadWriteProperty<Any, VideoQualitySetting> {
    override fun getValue(thisRef: Any, property: KProperty<*>): VideoQualitySetting {
        // Name matching ignores case, so a stored "high" reads as HIGH, while a missing key passes
        // null and yields defaultValue.
        return sharedPreferences.getString(key, null).parseVideoQualitySetting(defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: VideoQualitySetting) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putString(key, value.name).apply()
    }
}
