/*
 * Keeps the dates when a service message and a modal message were last shown. Each date lives
 * under its own preferences key, and reads and writes go through a DateTimeProperty delegate.
 */
package se.tv4.tv4play.api.storage.impl.message

import android.content.SharedPreferences
import java.util.Calendar
import se.tv4.tv4play.api.storage.MessageStore
import se.tv4.tv4play.api.storage.impl.properties.DateTimeProperty

internal class MessageStoreImpl(prefs: SharedPreferences) : MessageStore {

    /**
     * The key says status message although the property is the service message date. Changing the
     * key would lose dates already stored.
     */
    private val lastDisplayedServiceMessageDateProperty = DateTimeProperty(
        prefs,
        "se.tv4.tv4play.shared_preferences.lastDisplayedStatusMessageDate",
    )

    override var lastDisplayedServiceMessageDate: Calendar? by lastDisplayedServiceMessageDateProperty

    private val lastDisplayedModalMessageDateProperty = DateTimeProperty(
        prefs,
        "se.tv4.tv4play.shared_preferences.lastDisplayedModalMessageDate",
    )

    override var lastDisplayedModalMessageDate: Calendar? by lastDisplayedModalMessageDateProperty
}
