/*
 * Persisted advertising id and ad-tracking limit flag, both read-write.
 */
package se.tv4.tv4play.api.storage

interface AdvertisingSettingsStore {
    var advertisingId: String

    var isLimitAdTrackingEnabled: Boolean
}
