/*
 * Persisted dates of the last displayed service and modal messages; either may be null.
 */
package se.tv4.tv4play.api.storage

import java.util.Calendar

interface MessageStore {
    var lastDisplayedServiceMessageDate: Calendar?

    var lastDisplayedModalMessageDate: Calendar?
}
