/*
 * Builds FreeWheel VAST request URIs and fetches pause ads. createAdTagUri sets the network, the
 * profile, the response format, the device and category parameters and the tags, then adds the
 * optional ids and GDPR consent. loadPauseAd reuses that URI with the pause slot added. It
 * downloads and parses the VAST XML on the IO dispatcher and maps the first NonLinearAds element
 * to a PauseAd. Event handling and media item wiring come from ImaAdsProvider.
 */
package se.tv4.nordicplayer.ads.ima.freewheel

import android.net.Uri
import androidx.media3.common.util.UnstableApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.w3c.dom.Element
import se.tv4.nordicplayer.ads.AdsProviderName
import se.tv4.nordicplayer.ads.PauseAd
import se.tv4.nordicplayer.ads.ima.AdEvent
import se.tv4.nordicplayer.ads.ima.ImaAdsProvider
import se.tv4.nordicplayer.ads.ima.PauseAdEvent
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.ads.FreeWheelAdsConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.ads.FreeWheelAdsMetadata
import timber.log.Timber
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Ads from a FreeWheel ad server: a VAST request on the configured network with the preroll profile
 * (the live one for live video) and the video's shares, tags and content id.
 */
@UnstableApi
class FreeWheelAdsProvider(
    adEvents: Flow<AdEvent>,
    adPlaybackEvents: Flow<PauseAdEvent>,
    coroutineScope: CoroutineScope,
    playbackState: StateFlow<PlaybackException?>,
    localPlayer: LocalPlayer,
    private val freeWheelAdsConfig: FreeWheelAdsConfig,
    private val freeWheelAdsMetadata: FreeWheelAdsMetadata,
    private val playerInit: PlayerInit,
    private val playVideo: PlayVideo,
) : ImaAdsProvider(adEvents, adPlaybackEvents, coroutineScope, playbackState, localPlayer) {
    override val name: AdsProviderName
        get() = AdsProviderName.FREE_WHEEL

    override fun createAdTagUri(): Uri {
        val config = freeWheelAdsConfig
        val videoMetadata = freeWheelAdsMetadata.videoMetadata
        val clientConfig = playerInit.clientConfig
        // Live videos use livePrerollProfiles, others prerollProfiles, and the response format is
        // always vast4. The names of the device and category parameters come from the config,
        // which defaults them to _fw_did and _fw_h_x_category.
        val builder = Uri.parse(config.baseUrl).buildUpon()
            .appendQueryParameter("nw", config.networkIdNumeric)
            .appendQueryParameter("prof", if (playVideo.videoPlayback.video.isLive) config.livePrerollProfiles else config.prerollProfiles)
            .appendQueryParameter("resp", "vast4")
            .appendQueryParameter(config.deviceIdParameterName, config.deviceId)
            .appendQueryParameter(config.categoryIdParameterName, videoMetadata.shares)
            .appendQueryParameter("t", videoMetadata.tags)
        // The content, persistent and advertising ids are each appended only when non-null.
        videoMetadata.contentId?.let { builder.appendQueryParameter("caid", it) }
        clientConfig.userPersistentId?.let { builder.appendQueryParameter("pid", it) }
        clientConfig.userAdvertisingId?.let { builder.appendQueryParameter("cp.ifa", it) }
        // The consent string is read once per call, so both branches below see the same value.
        val gdprString = playerInit.consentStringProvider()
        // With custom parameters, cp.gdpr is always sent. It is "1" and comes with cp.gdpr_consent
        // when the string is non-empty, and it is "0" otherwise. Example: a null or "" consent
        // gives cp.gdpr=0 and no consent parameter.
        if (config.useCustomParametersForGdpr) {
            builder.appendQueryParameter("cp.gdpr", if (gdprString?.isNotEmpty() == true) "1" else "0")
            if (gdprString?.isNotEmpty() == true) builder.appendQueryParameter("cp.gdpr_consent", gdprString)
        } else if (gdprString?.isNotEmpty() == true) {
            // Without custom parameters, no GDPR parameter at all is sent unless the consent
            // string is non-empty.
            builder.appendQueryParameter("gdpr", "1").appendQueryParameter("gdpr_consent", gdprString)
        }
        return builder.build()
    }

    /**
     * The same request on the pause ad slot (customAdSlotName): the answer's first non-linear ad,
     * or null when there is none or the ad server can't be reached.
     */
    override suspend fun loadPauseAd(): PauseAd? = withContext(Dispatchers.IO) {
        // slid is added on top of the full ad tag, so the pause request carries the same targeting
        // and consent as the preroll one.
        val uri = createAdTagUri().buildUpon().appendQueryParameter("slid", freeWheelAdsConfig.customAdSlotName).build()
        // Any thrown error, whether network, parse or cast, is logged with the URI and becomes
        // null. A missing NonLinearAds or StaticResource also yields null, but without a log.
        runCatching {
            // openStream blocks, hence the IO dispatcher; use closes the stream once parsing ends,
            // also on failure.
            val vast = URL(uri.toString()).openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
            // Only the first NonLinearAds element in the whole document is read.
            val ad = vast.getElementsByTagName("NonLinearAds").item(0) as? Element ?: return@runCatching null
            // Returns the trimmed text of the first matching descendant, or null when there is
            // none.
            fun text(element: Element, tag: String) = element.getElementsByTagName(tag).item(0)?.textContent?.trim()
            // Scans every Tracking descendant of the ad and takes the first whose event attribute
            // matches, else null.
            fun tracking(event: String) = (0 until ad.getElementsByTagName("Tracking").length)
                .map { ad.getElementsByTagName("Tracking").item(it) as Element }
                .firstOrNull { it.getAttribute("event") == event }?.textContent?.trim()
            // Impressions are gathered from the whole document, not only the non-linear ad, and
            // all are kept in document order.
            val impressions = vast.getElementsByTagName("Impression")
            PauseAd(
                imageSource = Uri.parse(text(ad, "StaticResource") ?: return@runCatching null),
                clickThroughUrl = text(ad, "NonLinearClickThrough"),
                trackCompleteUrl = tracking("complete"),
                trackCloseUrl = tracking("close"),
                trackClickUrl = text(ad, "NonLinearClickTracking"),
                trackErrorUrl = text(vast.documentElement, "Error"),
                trackImpressionUrls = (0 until impressions.length).map { impressions.item(it).textContent.trim() },
            )
        }.onFailure { Timber.w(it, "No pause ad from $uri") }.getOrNull()
    }
}
