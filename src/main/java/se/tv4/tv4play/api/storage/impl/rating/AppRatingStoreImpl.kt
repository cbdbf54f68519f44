/*
 * Persists app-rating state in SharedPreferences. There are two flags and a successful-playback
 * count, and each AppRatingStore property is delegated to a BooleanProperty or IntegerProperty
 * built from the preferences, a key string and a default.
 */
package se.tv4.tv4play.api.storage.impl.rating

import android.content.SharedPreferences
import se.tv4.tv4play.api.storage.AppRatingStore
import se.tv4.tv4play.api.storage.impl.properties.BooleanProperty
import se.tv4.tv4play.api.storage.impl.properties.IntegerProperty

internal class AppRatingStoreImpl(
    prefs: SharedPreferences,
) : AppRatingStore {
    private val appRatingEnabled = BooleanProperty(prefs, "key_is_app_rating_enabled", false)
    private val appRatingDialogShown =
        BooleanProperty(prefs, "key_was_app_rating_dialog_shown", false)
    private val successfulPlaybackCount = IntegerProperty(prefs, "num_of_successfully_played_asset", 0)

    override var isAppRatingEnabled by appRatingEnabled
    /**
     * Writes through the same delegate as wasAppRatingDialogShown, so this call and that property
     * share one stored value.
     */
    override fun markAppRatingDialogShown() {
        wasAppRatingDialogShown = true
    }

    override var wasAppRatingDialogShown: Boolean by appRatingDialogShown
    override var successfulPlaybacks: Int by successfulPlaybackCount
}
