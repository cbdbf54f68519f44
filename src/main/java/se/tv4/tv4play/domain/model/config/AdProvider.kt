package se.tv4.tv4play.domain.model.config

/**
 * Ad server the player asks for ads; player_preferred_ad_provider in the remote config.
 */
enum class AdProvider {
    FREEWHEEL,
    PULSE,
    TEST,
}
