/*
 * Routes clicks and value changes from engineering preferences on the TV settings screen to an
 * action picked by the integer code given at construction. On a click, code 0 opens the hub login
 * screen and any other code opens the font preview activity. On a change, the new Boolean is
 * written into one of three flags in the fragment's shared settings store, and a toast then shows
 * the stored value. Both callbacks run inside the fragment and call requireContext, so the
 * fragment must be attached when they fire.
 */
package app.engineering.prefs

import android.content.Intent
import android.widget.Toast
import androidx.preference.Preference
import se.tv4.tv4play.ui.mobile.engineering.EngineeringFontPreviewActivity
import se.tv4.tv4play.ui.tv.engineering.TvEngineeringFragment
import se.tv4.tv4play.ui.tv.login.HubLoginActivity

// action selects which engineering preference this listener handles
class TvEngineeringPreferenceListener(
    @JvmField val fragment: TvEngineeringFragment,
    @JvmField val action: Int
) :
    Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {

    override fun onPreferenceClick(preference: Preference): Boolean = with(fragment) {
        when (action) {
            0 -> {
                val intent = HubLoginActivity.createIntent(requireContext())
                startActivity(intent)
            }
            else -> with(requireContext()) {
                startActivity(Intent(this, EngineeringFontPreviewActivity::class.java))
            }
        }
        // Returning true marks the click as handled, whichever screen was started.
        true
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean = with(fragment) {
        when (action) {
            3 -> {
                val settingsStore = settingsStore.shared

                // This cast throws if newValue is null or not a Boolean, so only two-state
                // preferences fit this listener.
                settingsStore.isProductionPlayer = newValue as Boolean

                // The toast reads the flag back from the store instead of using newValue, so it
                // shows what the store now reports.
                Toast.makeText(
                    requireContext(),
                    "Is production player: ${fragment.settingsStore.shared.isProductionPlayer}. Restart required!",
                    Toast.LENGTH_SHORT
                ).show()
            }
            2 -> {
                val settingsStore = settingsStore.shared

                settingsStore.isShowFakeServiceMessage = newValue as Boolean

                Toast.makeText(
                    requireContext(),
                    "Showing fake message: ${fragment.settingsStore.shared.isShowFakeServiceMessage}",
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                // Every code other than 2 or 3, including 0, sets forced Pulse ads.
                val settingsStore = settingsStore.shared

                settingsStore.isForcePulse = newValue as Boolean

                Toast.makeText(
                    requireContext(),
                    "Force Pulse ads: ${fragment.settingsStore.shared.isForcePulse}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Returning true lets the preference keep its new value.
        true
    }
}
