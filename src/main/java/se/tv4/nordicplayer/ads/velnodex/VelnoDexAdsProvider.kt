/*
 * Wraps an ad-insertion session SDK as an AdsProvider for server-side ad streams. start() picks a
 * stream URL, adds ad-targeting query parameters from the player config and the video's ad
 * metadata, and opens a live or VOD session. It returns a media item that points at that session's
 * URL. If the session cannot be created, a PlaybackException goes into errorState and the origin
 * stream is returned instead. VelnodexAdBreakManager observes the session's analytics to feed
 * progressFlow and an error flow, which is merged with errorState; destroy() tears down the
 * manager, the session adapter and the session in that order.
 */
package se.tv4.nordicplayer.ads.velnodex

import android.net.Uri
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.media3.common.MediaItem
import com.velnodex.admanagement.Session
import com.velnodex.admanagement.SessionLive
import com.velnodex.admanagement.SessionVOD
import com.velnodex.admanagement.util.YoLog
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.ads.AdTags
import se.tv4.nordicplayer.ads.AdsProvider
import se.tv4.nordicplayer.ads.AdsProviderName
import se.tv4.nordicplayer.ads.AdsProviderType
import se.tv4.nordicplayer.ads.MediaItemWithPosition
import se.tv4.nordicplayer.ads.UpcomingAdBreak
import se.tv4.nordicplayer.ads.ima.ImaAdsProvider
import se.tv4.nordicplayer.ads.ima.RawAdEvent
import se.tv4.nordicplayer.ads.ima.pulse.PulseAdsProvider
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.util.mergePrioritizeNonNull
import se.tv4.nordicplayer.video.LiveStreamVariant
import se.tv4.nordicplayer.video.PlayVideo
import timber.log.Timber

class VelnoDexAdsProvider(
    private val fallbackProvider: ImaAdsProvider?,
    private val player: LocalPlayer,
    private val playerInit: PlayerInit,
    private val playVideo: PlayVideo,
    rawAdEvents: MutableStateFlow<RawAdEvent>,
    private val coroutineScope: LifecycleCoroutineScope,
) : AdsProvider {
    /**
     * This is a getter rather than an initializer because adState is declared further down. A
     * stored initializer would run first and capture null.
     */
    override val adsStateFlow: StateFlow<PlaybackException?>
        get() = adState

    /**
     * Must be constructed before progressFlow and adState, since both read from it during
     * construction.
     */
    private val adBreakManager = VelnodexAdBreakManager(player, coroutineScope, rawAdEvents)
    override val progressFlow: StateFlow<AdState?> = adBreakManager.adState
    /**
     * Emits only an empty list, so this provider never reports upcoming breaks.
     */
    override fun upcomingAdBreaks(): Flow<List<UpcomingAdBreak>> = MutableStateFlow(emptyList())

    private val errorState: MutableStateFlow<PlaybackException?> = MutableStateFlow(null)
    private val adState = errorState.mergePrioritizeNonNull(adBreakManager.error, coroutineScope)
    override val type: AdsProviderType
        get() = AdsProviderType.SSAI
    override val name: AdsProviderName
        get() = AdsProviderName.VELNODEX

    /**
     * Assigned only after a session was created successfully in start(), and cleared again in
     * destroy().
     */
    var session: Session? = null
    private var sessionAdapter: VelnoDexSessionAdapter? = null

    /**
     * Each field is nulled after teardown, so a second destroy() call does not shut down the
     * adapter or session again.
     */
    override fun destroy() {
        adBreakManager.destroy()
        sessionAdapter?.destroy()
        sessionAdapter = null
        session?.shutdown()
        session = null
    }

    override suspend fun initialize() {
        // Only the fallback provider needs setup here. The Velnodex session is created later, on
        // each start().
        fallbackProvider?.initialize()
    }

    /**
     * Bridges the SDK's listener callbacks into a suspend call: onComplete resumes with the
     * session, and onError resumes by throwing its exception. Cancelling the coroutine calls
     * listener.cancel().
     */
    private suspend fun createSession(dvrAccessUrl: Uri?, url: String): Session {
        return suspendCancellableCoroutine { continuation ->
            val listener =
                VelnodexEventListener(
                    onComplete = { session -> continuation.resume(session) },
                    onError = { exception -> continuation.resumeWithException(exception) },
                )
            continuation.invokeOnCancellation { listener.cancel() }
            val properties =
                Session.SessionProperties().apply {
                    proxyHost = ""
                    secure = false
                    analyticsEnabled = true
                    logEnabled = false
                    startOffset = 0
                    timeOffsetTolerance = 0
                    // Both the general and the read timeout are 15000 ms, that is 15 seconds.
                    timeoutMs = 15000
                    readTimeoutMs = 15000
                }
            YoLog.a = 128
            // Live sessions for regular streams, VOD sessions for DVR access
            if (dvrAccessUrl == null) {
                SessionLive.create(url, properties, listener)
            } else {
                SessionVOD.create(url, properties, listener)
            }
        }
    }

    override suspend fun start(mediaItem: MediaItem): MediaItemWithPosition {
        val origUrl = playVideo.videoPlayback.originUrl
        val dvrUri = playVideo.videoPlayback.dvrAccessUrl?.let(Uri::parse)
        val isDVR = dvrUri != null

        // Priority is the DVR URL, then the media item's own URI, then manifestUrl. For example,
        // with no DVR URL and no local configuration, the manifest URL is used.
        val uri = dvrUri ?: mediaItem.localConfiguration?.uri ?: Uri.parse(playVideo.videoPlayback.manifestUrl)
        if (uri.toString().isBlank()) {
            throw PlaybackException(
                "Velnodex URL is empty, DVR URL: $dvrUri",
                metadata = player.diagnostics,
                errorCode = "Y1002",
            )
        }
        val builder = uri.buildUpon()

        val icApiUrl = playerInit.clientConfig
        val pulseAdConfig = playerInit.playerConfig.adsConfig?.pulseAdsConfig
        val freeWheelConfig = playerInit.playerConfig.adsConfig?.freeWheelAdsConfig
        val adMetadata = playVideo.videoPlayback.adsMetadata
        val pulseAdMetadata = adMetadata?.pulseAdsMetadata
        val freeWheelAdMetadata = adMetadata?.freeWheelAdsMetadata
        // FreeWheel parameters win when both its config and its metadata are present. Otherwise
        // Pulse parameters are added only if both of its inputs exist; if neither pair is
        // complete, the URL is left unchanged.
        if (freeWheelConfig == null || freeWheelAdMetadata == null) {
            if (pulseAdConfig != null && pulseAdMetadata != null) {
                builder
                    .appendQueryParameter("yo.br", "true")
                    .appendQueryParameter("yo.ac", "true")
                    .appendQueryParameter("yo.fr", "true")
                    .appendQueryParameter("yo.av", "3")
                PulseAdsProvider.appendParameters(builder, pulseAdConfig, pulseAdMetadata, playerInit, playVideo)
            }
        } else {
            val pAdMetadata = freeWheelAdMetadata.videoMetadata
            builder.appendQueryParameter("project", "freewheel")
            builder.appendQueryParameter("adLimit", "0")
            // Starts from the metadata's own tags, then appends the stream tag built from the app
            // version, the shares value and "nordicplayer" through AdTags.appendTag.
            val tags =
                StringBuilder(pAdMetadata.tags).also {
                    AdTags.appendTag(AdTags.buildStreamTag(icApiUrl.appVersion), it)
                    AdTags.appendTag(pAdMetadata.shares, it)
                    AdTags.appendTag("nordicplayer", it)
                }
            builder.appendQueryParameter("t", tags.toString())
            builder.appendQueryParameter(freeWheelConfig.deviceIdParameterName, freeWheelConfig.deviceId)
            builder.appendQueryParameter(freeWheelConfig.categoryIdParameterName, pAdMetadata.shares)
            icApiUrl.userPersistentId?.let { builder.appendQueryParameter("pid", it) }
            icApiUrl.userAdvertisingId?.let { builder.appendQueryParameter("cp.ifa", it) }
            builder.appendQueryParameter("st", "0:0,20:1")
            // In custom-parameter mode, cp.gdpr_pd=0 is always sent and cp.gdpr is 1 or 0. For
            // example, a null consent string gives cp.gdpr=0 and no consent parameter. In the
            // other mode, nothing is appended unless the consent string is non-empty.
            val gdprString = playerInit.consentStringProvider()
            if (freeWheelConfig.useCustomParametersForGdpr) {
                builder.appendQueryParameter("cp.gdpr_pd", "0")
                builder.appendQueryParameter("cp.gdpr", if (gdprString?.isNotEmpty() == true) "1" else "0")
                if (gdprString?.isNotEmpty() == true) builder.appendQueryParameter("cp.gdpr_consent", gdprString)
            } else if (gdprString?.isNotEmpty() == true) {
                builder.appendQueryParameter("gdpr", "1").appendQueryParameter("gdpr_consent", gdprString)
            }
        }
        val newUri = builder.build()
        Timber.d("VelnoDexURI: $newUri isDVR: $isDVR")
        val session =
            try {
                // Passing the built URI only when isDVR is true makes createSession choose a VOD
                // session; otherwise it creates a live one.
                createSession(if (isDVR) newUri else null, newUri.toString())
            } catch (e: Exception) {
                // Cancellation is rethrown so that a cancelled start() is not turned into a
                // fallback to the origin stream.
                if (e is CancellationException) throw e
                Timber.e(e, "Velnodex init failed, fall back to origin stream")
                errorState.value =
                    PlaybackException(
                        message = "Velnodex session init failed: ${(e as? VelnodexInitException)?.result}",
                        cause = e,
                        metadata = player.diagnostics,
                        errorCode = "Y1004" + if (e is VelnodexInitException) "_${e.code}" else "",
                    )

                // Something went wrong with Velnodex, set originUrl and carry on
                val item =
                    mediaItem
                        .buildUpon()
                        .setUri(origUrl?.let(Uri::parse) ?: uri)
                        .build()

                return MediaItemWithPosition(
                    item,
                    if (playVideo.playbackOptions.usedLiveStreamVariant == LiveStreamVariant.START) 0L else null,
                )
            }
        // Analytics go to the ad break manager, which derives ad progress and errors from them.
        session.addAnalyticObserver(adBreakManager.getEventObserver())
        this.session = session
        // Overwrites any earlier session and adapter without destroying them; only destroy()
        // releases them.
        sessionAdapter = VelnoDexSessionAdapter(player, session, coroutineScope)
        val playbackUrl = session.sessionUrl!!
        if (playbackUrl.isBlank()) {
            throw PlaybackException(
                "Velnodex playback URL is empty",
                metadata = player.diagnostics,
                errorCode = "Y1003",
            )
        }
        // Only the URI is replaced, so the media item's other settings carry over, and no start
        // position is forced.
        return MediaItemWithPosition(mediaItem.buildUpon().setUri(playbackUrl).build(), null)
    }
}
