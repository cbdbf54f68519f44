/*
 * Immutable client-side app, device, screen, user and ad settings; only playerLanguageCode has a
 * default, so every other field must be passed.
 */
package se.tv4.nordicplayer.config

/**
 * The three user IDs are nullable, so callers must handle each being absent.
 */
public data class ClientConfig(
    public val appVersion: String,
    public val deviceType: DeviceType,
    public val screenWidth: Int,
    public val screenHeight: Int,
    public val playerLanguageCode: String = "fi",
    public val userId: String?,
    public val userPersistentId: String?,
    public val userAdvertisingId: String?,
    public val useGenericAds: Boolean,
    public val playerMode: PlayerMode,
)
