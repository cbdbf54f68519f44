/*
 * Implements RenoStore by delegating lastRenoFetched to a LongProperty built from the preferences
 * alone, with no key string.
 */
package se.tv4.tv4play.api.storage.impl.reno

import android.content.SharedPreferences
import se.tv4.tv4play.api.storage.impl.properties.LongProperty

internal class RenoStoreImpl(
    prefs: SharedPreferences,
) : RenoStore {
    override var lastRenoFetched: Long by LongProperty(prefs)
}
