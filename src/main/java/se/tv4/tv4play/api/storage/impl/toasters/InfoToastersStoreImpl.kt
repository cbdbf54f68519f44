/*
 * Keeps two Int counters for info toasters in SharedPreferences, each delegated to an
 * IntegerProperty with a fully qualified key string and a starting value of 0.
 */
package se.tv4.tv4play.api.storage.impl.toasters

import android.content.SharedPreferences
import se.tv4.tv4play.api.storage.InfoToastersStore
import se.tv4.tv4play.api.storage.impl.properties.IntegerProperty

internal class InfoToastersStoreImpl(
    prefs: SharedPreferences,
) : InfoToastersStore {
    override var tvChannelsEpgFocusToasterCount: Int by IntegerProperty(prefs, "se.tv4.tv4play.shared_preferences.tvChannelsEpgCounter", 0)
    override var tvEndscreenRecommendationShowToasterCount: Int by IntegerProperty(prefs, "se.tv4.tv4play.shared_preferences.tvEndscreenRecommendationFocusToasterCount", 0)
}
