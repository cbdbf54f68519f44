/*
 * Three read-write engineering flags grouped as the shared settings.
 */
package se.tv4.tv4play.api.storage

interface SharedEngineeringSettingsStore {
    var isShowFakeServiceMessage: Boolean

    var isProductionPlayer: Boolean

    var isForcePulse: Boolean
}
