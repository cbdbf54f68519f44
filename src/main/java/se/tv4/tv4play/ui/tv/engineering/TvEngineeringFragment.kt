/*
 * Shows engineering settings as a TV preference screen kept in their own shared preferences file.
 * onCreatePreferences names that file before loading the XML, then gives five preferences a
 * TvEngineeringPreferenceListener with a distinct index: two as click listeners and three as
 * change listeners. onCreateView applies a theme before the standard views are inflated, and
 * requestFocus passes focus to the root view.
 */
package se.tv4.tv4play.ui.tv.engineering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.engineering.prefs.TvEngineeringPreferenceListener
import fi.welnevik.R
import org.koin.android.ext.android.inject
import se.tv4.tv4play.api.storage.EngineeringSettingsStore
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment

class TvEngineeringFragment : PreferenceFragmentCompat(), FocusableFragment {
    val settingsStore: EngineeringSettingsStore by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The theme is set on the container's context before super inflates the views so that they
        // pick it up; with no container the call is skipped.
        container?.context?.setTheme(R.style.TV4_Engineering_Theme)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun requestFocus() {
        view?.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView?.setPadding(144, 0, 0, 0)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.apply {
            // This must come before setPreferencesFromResource so the loaded preferences read and
            // write this file rather than the default one.
            sharedPreferencesName = "bs_engineering-preferences"
        }
        setPreferencesFromResource(R.xml.engineering_preferences, rootKey)
        // TV Engineering specific preferences
        findPreference<Preference>(getString(R.string.key_bs_open_login_flow))?.onPreferenceClickListener =
            TvEngineeringPreferenceListener(this, 0)
        // A key with no matching preference in the XML makes findPreference return null, and that
        // listener is then not attached.
        findPreference<Preference>(getString(R.string.key_bs_open_font_preview))?.onPreferenceClickListener =
            TvEngineeringPreferenceListener(this, 1)
        findPreference<Preference>(getString(R.string.key_bs_toggle_system_message))?.onPreferenceChangeListener =
            TvEngineeringPreferenceListener(this, 2)
        findPreference<Preference>(getString(R.string.key_bs_is_production_player))?.onPreferenceChangeListener =
            TvEngineeringPreferenceListener(this, 3)
        findPreference<Preference>(getString(R.string.key_bs_force_pulse))?.onPreferenceChangeListener =
            TvEngineeringPreferenceListener(this, 4)

        findPreference<ListPreference>(getString(R.string.key_bs_video_quality))?.let { preference ->
            preference.value = preference.value
            // Returning true accepts every new value, so the list keeps and saves whatever entry
            // is picked.
            preference.setOnPreferenceChangeListener { preference, newValue ->
                true
            }
        }
    }

    companion object
}
