package se.tv4.nordicplayer.config

/**
 * Typically configurable player settings.
 *
 * @property defaultEndCreditsPositionFromEndMs The default time position where a Client should
 *           show end credits.
 *
 * @property maxNextContentAutoStartAmount For how many consecutive times
 *           next content will automatically start playback.
 *
 * @property enforcedSecurityLevel A security level that will be enforced.
 *
 * @property allowSecurityLevelFallback Whether fall-back to other security levels is allowed
 *           (default-value: true).
 *
 * @property tunnelingEnabled Enables a tunneling audio/video mode.
 *
 * @property preferSoftwareVideoDecoder Whether to prefer a software video decoder.
 *
 * @property forceCodecAsyncQueuing Whether to force codecs into asynchronous mode.
 *
 * @property initialBitrateEstimate Initial bitrate estimation for the player.
 *
 * @property subtitleFractionalSize A size of subtitle captions as fraction of current VideoBox size.
 * The default is 0.0533.
 *
 * @property adImmunityTimeMs How long the player should ignore having entered background.
 *
 * @property backgroundKillDelayMs How long player should wait before killing playback if app remains in background.
 *
 * @property backgroundReloadVideoAfterMs After how long the player will be reloaded.
 *
 * @property backgroundCloseVideoDelayMs After how long, the player should hide from view.
 *
 * @property httpTimeoutMs Timeout of HTTP requests.
 *
 * @property dnsFallbackLookupUrl The https-url of a DNS-host used as fallback for domain-lookups.
 *
 * @property dnsFallbackBootstrapIps A list of IP-addresses of the fallback DNS-hosts.
 */
public data class PlayerSettings(
    val defaultEndCreditsPositionFromEndMs: Long,
    val preferSoftwareVideoDecoder: Boolean,
    val forceCodecAsyncQueuing: Boolean,
    val tunnelingEnabled: Boolean,
    val initialBitrateEstimate: Long?,
    val httpTimeoutMs: Long,
    public val maxNextContentAutoStartAmount: Int = 3,
    public val enforcedSecurityLevel: SecurityLevel? = null,
    public val allowSecurityLevelFallback: Boolean = true,
    val subtitleFractionalSize: Float = 0.0533f,
    val adImmunityTimeMs: Long? = 60000L,
    val backgroundKillDelayMs: Long? = 5000L,
    val backgroundReloadVideoAfterMs: Long? = 50000L,
    val backgroundCloseVideoDelayMs: Long? = 5 * 60000L,
    public val dnsFallbackLookupUrl: String = "https://1.1.1.1/dns-query",
    public val dnsFallbackBootstrapIps: List<String> = listOf(
        "1.1.1.1",
        "1.0.0.1",
    )
)
