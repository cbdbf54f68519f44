package se.tv4.tv4play.ui.common.widgets.view

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import org.koin.java.KoinJavaComponent
import se.tv4.tv4play.api.storage.EngineeringSettingsStore

/**
 * Fills this container with one switch per visible engineering setting of the phone app. Each
 * switch reads and writes the preference under its setting's key, the same entry the engineering
 * store's property with that key uses.
 */
fun LinearLayout.setUpView() {
    val store = KoinJavaComponent.get<EngineeringSettingsStore>(EngineeringSettingsStore::class.java)
    // The engineering store keeps its switches in this preferences file.
    val prefs = context.getSharedPreferences("bs_engineering-preferences", Context.MODE_PRIVATE)
    removeAllViews()
    store.mobile.settings.filter { it.isVisible }.forEach { setting ->
        addView(
            SwitchCompat(context).apply {
                setText(setting.titleRes)
                isChecked = prefs.getBoolean(setting.key, setting.defaultValue)
                setOnCheckedChangeListener { _, isChecked ->
                    prefs.edit().putBoolean(setting.key, isChecked).apply()
                }
            }
        )
    }
}
