/*
 * Builds the player's configuration from the remote config cache, the device model and local
 * stores, and saves the player's language, subtitle and ad-immunity choices into the player
 * settings store. Subclasses call buildPlayerConfig, which derives a device type from the STB
 * model lists and the TV and tablet flags, then uses it to fill playback, ads, tracking and player
 * settings objects that it joins into one PlayerConfig. getUserTrackingId prefers a logged-in
 * user's ID and falls back to an MD5 hex of the advertising ID, which is withheld when ad tracking
 * is limited. A nested ClientAuthenticationImpl reaches the private AuthService through the
 * provider to hand out tokens.
 */
package se.tv4.tv4play.ui.common.player.config

import android.os.Build

import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.config.DeviceType
import se.tv4.nordicplayer.config.PlaybackApiConfig
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.config.PlayerSettings
import se.tv4.nordicplayer.config.ads.AdsConfig
import se.tv4.nordicplayer.config.ads.FreeWheelAdsConfig
import se.tv4.nordicplayer.config.ads.PulseAdsConfig
import se.tv4.nordicplayer.config.ads.TestAdServerConfig
import se.tv4.nordicplayer.config.tracking.FinnPanelConfig
import se.tv4.nordicplayer.config.tracking.KilkayaTrackingConfig
import se.tv4.nordicplayer.config.tracking.NielsenTrackingConfig
import se.tv4.nordicplayer.config.tracking.TrackingConfig
import se.tv4.nordicplayer.config.tracking.WireTrackingConfig
import se.tv4.nordicplayer.config.tracking.YouboraTrackingConfig
import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.storage.AdvertisingSettingsStore
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.app.util.ClientIdentity
import se.tv4.tv4play.domain.model.config.AdProvider
import se.tv4.tv4play.services.account.AuthService
import se.tv4.tv4play.ui.common.util.device.platformName

import timber.log.Timber

abstract class BasePlayerConfigurationProvider(
    private val configCache: RemoteConfigCache,
    private val authService: AuthService,
    private val clientIdentity: ClientIdentity,
    private val userStore: UserStore,
    private val adSettingsStore: AdvertisingSettingsStore,
    private val playerSettingsStore: PlayerSettingsStore,
    protected val isTablet: Boolean,
) : PlayerConfigurationProvider {

    /**
     * Created once per provider and returned by every getClientAuthentication call, so the player
     * gets the same instance each time, bound to this provider's AuthService.
     */
    private val clientAuthentication = ClientAuthenticationImpl(this)

    override fun getClientAuthentication(): ClientAuthenticationImpl {
        return clientAuthentication
    }

    override fun updateAdImmunityRemaining(assetId: String, remainingMs: Long?) {
        playerSettingsStore.adImmunityRemainingAssetId = assetId
        playerSettingsStore.adImmunityRemainingMs = remainingMs
        Timber.d("Update ad immunity remaining for: $assetId, remaining: $remainingMs ms")
    }

    override fun setPreferredAudioLanguage(language: String?) {
        // A null language is stored as an empty string.
        playerSettingsStore.audioLanguage = language.orEmpty()
        Timber.d("Update preferred audio language: $language")
    }

    override fun setPreferredSubtitleSize(subtitleSize: SubtitleSize) {
        playerSettingsStore.subtitleSize = subtitleSize
        Timber.d("Update preferred subtitle size: $subtitleSize")
    }

    override fun setPreferredSubtitleLanguage(language: String?) {
        playerSettingsStore.subtitleLanguage = language.orEmpty()
        Timber.d("Update preferred subtitle language: $language")
    }

    /**
     * Returns the logged-in user's ID when the stored user is non-empty and has one. Otherwise it
     * returns an MD5 hex of the advertising ID, null when getAdvertisingId gives no ID, or an
     * empty string if hashing throws.
     */
    fun getUserTrackingId(): String? {
        // Prefer the logged-in user's ID
        userStore.getUser()
            .takeIf { it.isNotEmpty() }
            ?.userId
            ?.id
            ?.let { return it }

        // Otherwise use the MD5-hashed advertising ID
        val advertisingId = getAdvertisingId()
            ?: return null
        if (advertisingId.isEmpty()) {
            return ""
        }
        // The digest is read as a positive BigInteger, so its hex form drops leading zeros. For
        // example, a digest starting with byte 0x0A gives 31 hex characters, and the loop below
        // prepends one "0" to restore 32.
        val hashed = try {
            val digestMd5 = MessageDigest.getInstance("MD5")
            val digest = digestMd5.digest(advertisingId.toByteArray(charset("UTF-8")))
            BigInteger(1, digest)
                .toString(16)
                .lowercase()
                .run {
                    val builder = StringBuilder(this)
                    val desiredLength = 32
                    // Left-pad with zeros to 32 characters, without truncating
                    while (desiredLength - builder.length > 0) {
                        builder.insert(0, "0")
                    }
                    builder.toString()
                }
        } catch (ex: UnsupportedEncodingException) {
            Timber.e(ex, "Failed to MD5 hash!")
            ""
        } catch (ex: NoSuchAlgorithmException) {
            Timber.e(ex, "Failed to MD5 hash!")
            ""
        }
        return hashed
    }

    /**
     * Returns null both when limit-ad-tracking is enabled and when no ID is stored, so an empty ID
     * is never returned.
     */
    protected fun getAdvertisingId(): String? {
        val id = adSettingsStore.advertisingId
        val limited = adSettingsStore.isLimitAdTrackingEnabled
        return if (limited || id.isEmpty()) null else id
    }

    /**
     * Assembles four sub-configs from the remote config. A non-null provider overrides the remote
     * defaultAdProvider, and playerMode only decides whether wire tracking is included.
     */
    protected fun buildPlayerConfig(playerMode: PlayerMode, isTv: Boolean, provider: AdProvider?): PlayerConfig {
        val clientConfig = configCache.config
        val deviceType = getDeviceType(isTv)
        val playbackApiConfig = configCache.config.run {
            // DASH is forced for models listed in dashProtocolModels, matched case-insensitively,
            // and for any device below Android 10 (API 29). Otherwise the remote protocol is used.
            val useDash = dashProtocolModels.any { it.equals(other = Build.MODEL, ignoreCase = true) } || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            val protocol = if (useDash) "dash" else protocol
            PlaybackApiConfig(
                endpointUrl = playbackEndpoint,
                device = when {
                    // Only DeviceType.TV maps to "android-tv"; set-top boxes, tablets and phones
                    // all report "android".
                    deviceType == DeviceType.TV -> "android-tv"
                    else -> "android"
                },
                model = Build.MODEL,
                protocol = protocol,
                drm = drm,
            )
        }
        val adsConfig = configCache.config.run {
            val deviceType = getDeviceType(isTv)
            val pulseConfig = PulseAdsConfig(
                storeUrl = "https://play.google.com/store/apps/details?id=com.example.exampleplay",
                deviceId = deviceType.platformName(),
                hostUrl = "$distributorBaseUrl/proxy/distributor/v2",
                maxAdHeight = if (isTv) tvMaxAdHeight else mobileMaxAdHeight,
                showNoPrerollsOnResume = showNoPrerollsOnResume,
            )
            val freeWheelConfig = FreeWheelAdsConfig(
                baseUrl = freeWheelBaseUrl,
                networkId = networkId + when (deviceType) {
                    DeviceType.TV, DeviceType.STB_TELIA, DeviceType.STB_DNA -> ":ctv_androidtv"
                    DeviceType.TABLET -> ":android_app_tablet"
                    else -> ":android_app_phone"
                },
                deviceId = deviceType.platformName(),
                networkIdNumeric = networkId,
                prerollProfiles = when (deviceType) {
                    DeviceType.TV -> "ondomain_exampleplay_androidtv_app_vod"
                    DeviceType.TABLET -> "ondomain_exampleplay_mobile_tablet_app_android_vod"
                    DeviceType.STB_TELIA -> "ondomain_exampleplay_teliastb_app_vod"
                    DeviceType.STB_DNA -> "ondomain_exampleplay_dnastb_app_vod"
                    else -> "ondomain_exampleplay_mobile_phone_app_android_vod"
                },
                livePrerollProfiles = when (deviceType) {
                    DeviceType.TV -> "ondomain_exampleplay_androidtv_app_live"
                    DeviceType.TABLET -> "ondomain_exampleplay_mobile_tablet_app_android_live"
                    DeviceType.STB_TELIA -> "ondomain_exampleplay_teliastb_app_live"
                    DeviceType.STB_DNA -> "ondomain_exampleplay_dnastb_app_live"
                    else -> "ondomain_exampleplay_mobile_phone_app_android_live"
                },
                customAdSlotName = customAdSlotName,
                fillScreenWidth = !isTv,
            )
            val testConfig = TestAdServerConfig()
            // An explicit provider wins over the remote default. Below, only the config matching
            // preferredAdProvider is kept and the other two become null.
            val preferredAdProvider = provider ?: defaultAdProvider
            Timber.d("Preferred ad provider: $preferredAdProvider")
            AdsConfig(
                freeWheelAdsConfig = freeWheelConfig.takeIf { preferredAdProvider == AdProvider.FREEWHEEL },
                pulseAdsConfig = pulseConfig.takeIf { preferredAdProvider == AdProvider.PULSE },
                testAdServerConfig = testConfig.takeIf { preferredAdProvider == AdProvider.TEST },
                excludeSharedAdTrackingVideoLengthMinutesAndBelow = 2500.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.P },
            )
        }
        val trackingConfig = clientConfig.run {
            val youbora = YouboraTrackingConfig(
                appName = "Nordic Android" + if (isTv) "TV" else "",
                playerId = "Exampleplay Android" + if (isTv) "TV" else "",
            )
            val nielsen = NielsenTrackingConfig(
                appId = when {
                    isTv -> NIELSEN_TV_APP_ID
                    else -> NIELSEN_MOBILE_APP_ID
                },
            )
            // Wire tracking is excluded in preview mode
            val wire = WireTrackingConfig(
                endpointUrl = wireEndpointUrl,
                clientName = clientIdentity.clientName,
                isUserLoggedIn = userStore.getUser().isNotEmpty(),
                deviceId = adSettingsStore.advertisingId,
                trackingIntervalMs = trackingIntervalMs,
            ).takeIf { playerMode != PlayerMode.PREVIEW }
            val kilkaya = KilkayaTrackingConfig()
            val finnPanel = FinnPanelConfig(
                devideId = adSettingsStore.advertisingId,
                baseUrl = configCache.config.finnPanelApiUrl,
            )
            TrackingConfig(
                youboraTrackingConfig = youbora,
                nielsenTrackingConfig = nielsen,
                wireTrackingConfig = wire,
                kilkayaTrackingConfig = kilkaya,
                finnPanelConfig = finnPanel,
            )
        }
        // Arguments are positional, so their order must match the PlayerSettings constructor.
        // Three of them come from whether Build.MODEL is in specialModels. The last is 24000 ms on
        // a model named exactly "Tv Hub", a case-sensitive check unlike the list checks, and 16000
        // ms elsewhere.
        val playerSettings = configCache.config.run {
            PlayerSettings(
                defaultEndCreditsPositionFromEndMs,
                specialModels.any { it.equals(Build.MODEL, ignoreCase = true) },
                specialModels.any { it.equals(Build.MODEL, ignoreCase = true) },
                tunnelingEnabledModels.any { it.equals(Build.MODEL, ignoreCase = true) },
                100L.takeIf { specialModels.any { it.equals(Build.MODEL, ignoreCase = true) } },
                if (Build.MODEL == "Tv Hub") 24 * 1000L else 16 * 1000L,
            )
        }

        return PlayerConfig(
            appName = PLAYER_ID,
            playbackApiConfig = playbackApiConfig,
            adsConfig = adsConfig,
            trackingConfig = trackingConfig,
            playerSettings = playerSettings,
        )
    }

    /**
     * Order matters: the STB model lists are checked before the isTv flag, so a model in either
     * list reports its STB type even when isTv is true. TABLET is chosen only when isTv is false.
     */
    private fun getDeviceType(isTv: Boolean): DeviceType = when {
        configCache.config.stbTeliaModels.any { it.equals(other = Build.MODEL, ignoreCase = true) } -> DeviceType.STB_TELIA
        configCache.config.stbDnaModels.any { it.equals(other = Build.MODEL, ignoreCase = true) } -> DeviceType.STB_DNA
        isTv -> DeviceType.TV
        isTablet -> DeviceType.TABLET
        else -> DeviceType.MOBILE
    }

    /**
     * Matches Build.MODEL case-insensitively against the remote excludedModels list; what an
     * exclusion changes is left to callers.
     */
    protected fun isExcludedModel(): Boolean {
        return configCache.config.excludedModels.any { it.equals(other = Build.MODEL, ignoreCase = true) }
    }

    /**
     * Holds the provider so it can reach the outer class's private authService. getAuthToken
     * returns the refresh token, not an access token.
     */
    class ClientAuthenticationImpl(private val provider: BasePlayerConfigurationProvider) : ClientAuthentication {
        override fun getAuthToken(): String? {
            return provider.authService.getRefreshToken()
        }

        override suspend fun refreshToken(retry: Boolean): String? {
            // With retry set, a new access token is fetched through refreshAccessToken; otherwise
            // the service's current valid token is requested. In both paths a RemoteApiException
            // is logged and turned into null, so callers see that failure the same as having no
            // token.
            return if (retry) {
                try {
                    provider.authService.refreshAccessToken()?.accessToken
                } catch (ex: RemoteApiException) {
                    Timber.i(ex, "Failed to refresh access token")
                    null
                }
            } else {
                try {
                    provider.authService.getValidAccessToken()?.accessToken
                } catch (ex: RemoteApiException) {
                    Timber.i(ex, "Failed to get valid access token")
                    null
                }
            }
        }
    }

    /**
     * PLAYER_ID becomes PlayerConfig.appName; the Nielsen IDs are chosen by the isTv flag in
     * buildPlayerConfig.
     */
    companion object {
        private const val PLAYER_ID = "Exampleplay"
        private const val NIELSEN_MOBILE_APP_ID = "YOUR_NIELSEN_MOBILE_APP_ID"
        private const val NIELSEN_TV_APP_ID = "YOUR_NIELSEN_TV_APP_ID"
    }
}
