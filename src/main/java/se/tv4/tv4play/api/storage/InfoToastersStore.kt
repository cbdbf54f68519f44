/*
 * Two persisted integer counters for info toasters, each readable and writable.
 */
package se.tv4.tv4play.api.storage

interface InfoToastersStore {
    var tvChannelsEpgFocusToasterCount: Int

    var tvEndscreenRecommendationShowToasterCount: Int
}
