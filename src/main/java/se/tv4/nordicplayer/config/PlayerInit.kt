package se.tv4.nordicplayer.config

/**
 * Configuration parameters for initializing the player feature.
 */
public data class PlayerInit(
    val playerConfig: PlayerConfig,
    val clientConfig: ClientConfig,
    val clientAuthentication: ClientAuthentication,
    val consentStringProvider: CmpConsentString,
)
