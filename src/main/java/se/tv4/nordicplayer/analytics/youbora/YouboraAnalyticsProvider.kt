/*
 * Reports a LocalPlayer's playback to the Youbora analytics API. On construction it sends user,
 * device and load balancer options, builds one VideoOptions describing the content, and creates
 * the adapter from it. It then launches coroutines in the lifecycle scope that forward ad events,
 * fatal errors, pause-ad state, API state messages and ads-provider changes. Several of these
 * paths add entries to the content metadata map on that shared VideoOptions. destroy detaches the
 * ExoPlayer listener and the adapter but does not cancel the launched coroutines, which live as
 * long as the scope.
 */
package se.tv4.nordicplayer.analytics.youbora

import android.content.Context
import android.os.Build
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.npaw.analytics.video.VideoOptions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.ads.AdsProviderType
import se.tv4.nordicplayer.analytics.AnalyticsProvider
import se.tv4.nordicplayer.analytics.ErrorFiltering
import se.tv4.nordicplayer.config.DeviceType
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.config.tracking.YouboraTrackingConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.video.LiveStreamVariant
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.StreamType
import se.tv4.nordicplayer.video.UserTier
import se.tv4.nordicplayer.video.VideoLoadException
import se.tv4.nordicplayer.video.VideoType
import se.tv4.nordicplayer.video.tracking.YouboraTrackingMetadata
import timber.log.Timber

class YouboraAnalyticsProvider internal constructor(
    youboraApi: YouboraApi,
    private val player: LocalPlayer,
    private val trackingConfig: YouboraTrackingConfig,
    private val metadata: YouboraTrackingMetadata?,
    private val playerInit: PlayerInit,
    private val playVideo: PlayVideo?,
    errorFiltering: ErrorFiltering,
    context: Context,
    coroutineScope: LifecycleCoroutineScope
) : AnalyticsProvider {

    /**
     * Assigned once in init before the adapter is created; collectors launched in init keep
     * changing its playback type and metadata afterwards.
     */
    private val videoOptions: VideoOptions
    private val adapter: YouboraAdapter?
    private val playerAnalyticsListener: AnalyticsListener

    init {
        youboraApi.updateAnalyticsOptions {
            // "-1" marks a missing user id.
            username = playerInit.clientConfig.userId ?: "-1"
            userType =
                when (playVideo?.videoPlayback?.userTier) {
                    UserTier.AVOD -> "AVOD"
                    UserTier.HVOD -> "HVOD"
                    UserTier.SVOD -> "SVOD"
                    // Null covers both a missing playVideo and a missing tier.
                    null -> "Unset"
                }
            appReleaseVersion = playerInit.clientConfig.appVersion
            appName = trackingConfig.appName
            deviceType =
                when (playerInit.clientConfig.deviceType) {
                    DeviceType.MOBILE -> "android_phone"
                    DeviceType.TABLET -> "android_tablet"
                    DeviceType.TV -> "android_tv"
                    DeviceType.STB_TELIA -> "android_stb_telia"
                    DeviceType.STB_DNA -> "android_stb_dna"
                    DeviceType.CAST -> "android_cast"
                }
            deviceBrand = Build.BRAND
            deviceModel = Build.MODEL
            deviceOsName = "Android"
            deviceOsVersion = Build.VERSION.RELEASE
        }
        val loadBalancerOptions = metadata?.loadBalancerOptions
        youboraApi.updateBalancerOptions {
            // Defaults to true when the metadata carries no balancer options.
            allowSpecialDelimitersInUrl = loadBalancerOptions?.allowSpecialDelimitersInUrl ?: true
            domainWhitelistRegex = loadBalancerOptions?.domainWhitelistRegex
            profileName = loadBalancerOptions?.profileName
            bucketName = loadBalancerOptions?.bucketName
            // False when metadata is null, so unknown content is treated as not live.
            live = metadata?.isLive == true
        }

        // Report ad events
        coroutineScope.launch {
            player.adEvents.collect { adapter?.reportAdEvent(it) }
        }

        videoOptions =
            VideoOptions().apply {
                contentTitle = metadata?.videoTitle ?: ""
                contentResource = playVideo?.playbackUrl ?: ""
                contentCustomDimension1 = this@YouboraAnalyticsProvider.trackingConfig.playerId
                contentCustomDimension2 =
                    if (playerInit.clientConfig.playerMode == PlayerMode.PREVIEW) {
                        "preview"
                    } else {
                        "default"
                    }
                contentCustomDimension3 = this@YouboraAnalyticsProvider.trackingConfig.serviceName
                contentCustomDimension4 =
                    playVideo?.videoPlayback?.sessionId
                        ?: ""
                Timber.d("Youbora session ID: ${contentCustomDimension4}")
                contentCustomDimension5 = "Android"
                // Initial value from the ads provider present at construction; the collector at
                // the end of init recomputes it on each change.
                contentPlaybackType = resolvePlaybackType(player.adsProvider.value?.type)
                contentId = metadata?.videoId
                contentStreamingProtocol =
                    when (playVideo?.videoPlayback?.streamType) {
                        StreamType.DASH -> "DASH"
                        StreamType.HLS -> "HLS"
                        null -> null
                    }
                contentTransactionCode = this@YouboraAnalyticsProvider.trackingConfig.transactionCode
                live = metadata?.isLive == true
                // Over 420 seconds counts as long, so 420.0 gives "short" and 420.5 gives "long";
                // without playVideo the type stays null.
                contentType =
                    playVideo?.let { if (playVideo.videoPlayback.video.durationS > 420.0) "long" else "short" }
                // Fallbacks are -1 for an unknown start position and 0 for maxBitrate. Kilkaya
                // tracking is reported enabled only when both the config and the per-video
                // metadata exist.
                contentMetadata =
                    mapOf(
                        "content_id" to (metadata?.videoId ?: ""),
                        "category" to (metadata?.videoCategory ?: ""),
                        "startPosition" to (playVideo?.playbackOptions?.startPositionMs ?: -1),
                        "sessionId" to (playVideo?.videoPlayback?.sessionId ?: ""),
                        "tunneling" to playerInit.playerConfig.playerSettings.tunnelingEnabled,
                        "isKilkayaTrackingEnabled" to (playerInit.playerConfig.trackingConfig?.kilkayaTrackingConfig != null && playVideo?.videoPlayback?.videoTrackingMetadata?.kilkayaTrackingMetadata != null),
                        "maxBitrate" to (playVideo?.playbackOptions?.maxBitRate ?: 0),
                        "playUrl" to (playVideo?.videoPlayback?.playUrl ?: ""),
                        "deviceModel" to Build.MODEL
                    )
            }
        // Created from the finished videoOptions; it may be null, so every use goes through a safe
        // call.
        adapter = youboraApi.createAdapters(context, player, videoOptions, errorFiltering)
        playerAnalyticsListener =
            object : AnalyticsListener {
                // On each video input format change this stores the format string under
                // "videoFormat", then copies every diagnostics entry in as metadata. It needs
                // player to be a LocalPlayerImpl, or the cast throws.
                override fun onVideoInputFormatChanged(
                    eventTime: AnalyticsListener.EventTime,
                    format: Format,
                    decoderReuseEvaluation: DecoderReuseEvaluation?,
                ) =
                    with(format) { addContentMetadata("videoFormat", toString()) }.also {
                        (player as LocalPlayerImpl).diagnostics.forEach { (type, value) ->
                            addContentMetadata(
                                type,
                                value,
                            )
                        }
                    }
            }.also { player.exoPlayer.addAnalyticsListener(it) }

        coroutineScope.launch {
            player.error
                .collectLatest { exoPlaybackException ->
                    if (exoPlaybackException != null) {
                        // Walks the cause chain looking for a VideoLoadException. An
                        // ExoPlaybackException steps into the exception matching its type, and
                        // other types end the walk with null. Any other throwable steps to its
                        // cause. Example: a TYPE_SOURCE error wrapping an IOException whose cause
                        // is a VideoLoadException is found in two steps.
                        var error: Throwable? = exoPlaybackException
                        while (error != null && error !is VideoLoadException) {
                            error =
                                when (error) {
                                    is ExoPlaybackException ->
                                        when (error.type) {
                                            ExoPlaybackException.TYPE_SOURCE -> error.sourceException
                                            ExoPlaybackException.TYPE_RENDERER -> error.rendererException
                                            ExoPlaybackException.TYPE_UNEXPECTED -> error.unexpectedException
                                            else -> null
                                        }
                                    else -> error.cause
                                }
                        }
                        (error as? VideoLoadException)?.also {
                            // Reads the player's current playVideo rather than the one given at
                            // construction, so it records the URL that actually failed to load.
                            addContentMetadata("playUrl", player.playVideo.value?.videoPlayback?.playUrl ?: "")
                        }
                        // The original exception is reported whether or not a VideoLoadException
                        // was found; null emissions report nothing.
                        adapter?.reportFatalError(exoPlaybackException)
                    }
                }
        }
        // Pause-ad state is forwarded only while video is rendering, and null is sent otherwise.
        // transformLatest cancels the inner pauseAd collection each time the rendering flag
        // changes.
        coroutineScope.launch {
            (player as LocalPlayerImpl).isRenderingVideo
                .transformLatest {
                    emitAll(
                        if (it) {
                            player.pauseAd
                        } else {
                            MutableStateFlow(null)
                        }
                    )
                }
                .collectLatest { pauseAdState -> adapter?.updatePauseAdState(pauseAdState) }
        }

        coroutineScope.launch {
            youboraApi.stateFlow
                .collectLatest { state ->
                    if (state != null) {
                        // Each non-null state overwrites the previous "errorMessage" entry.
                        addContentMetadata("errorMessage", state)
                    }
                }
        }

        // Each change of ads provider recomputes the playback type that was first set from its
        // type at construction.
        coroutineScope.launch {
            player.adsProvider
                .collectLatest { adsProvider -> videoOptions.contentPlaybackType = resolvePlaybackType(adsProvider?.type) }
        }
    }

    /**
     * Builds a new map rather than mutating the old one, and a repeated key replaces its earlier
     * value. A null map starts as a single-entry map.
     */
    private fun addContentMetadata(
        key: String,
        value: String
    ) {
        val metadata = key to value
        videoOptions.contentMetadata =
            videoOptions.contentMetadata?.plus(
                metadata
            )
                ?: mapOf(
                    metadata
                )
    }

    /**
     * Live content is checked first, then archived, then plain VOD. For live SSAI, the START
     * variant takes precedence over the channel type, so an SSAI channel watched from the start
     * yields "event-startover-ssai". Archived content gives "archive" whatever the ads type.
     * Non-live non-archived SSAI gives "vod-ssai".
     */
    private fun resolvePlaybackType(adsProviderType: AdsProviderType?): String {
        val isSsai = adsProviderType == AdsProviderType.SSAI
        return if (metadata?.isLive == true) {
            when {
                isSsai && playVideo?.playbackOptions?.usedLiveStreamVariant == LiveStreamVariant.START ->
                    "event-startover-ssai"
                isSsai &&
                    playVideo?.videoPlayback?.video?.type == VideoType.CHANNEL ->
                    "channel-ssai"
                isSsai -> "event-live-ssai"
                playVideo?.videoPlayback?.video?.type == VideoType.CHANNEL -> "channel-origin"
                else -> "event-live-origin"
            }
        } else if (metadata?.isArchivedVod == true) {
            "archive"
        } else {
            if (isSsai) {
                "vod-ssai"
            } else {
                "vod-origin"
            }
        }
    }

    /**
     * Removes the listener registered in init so ExoPlayer stops calling back into this provider,
     * then releases the adapter if one was created.
     */
    override fun destroy() {
        player.exoPlayer.removeAnalyticsListener(playerAnalyticsListener)
        adapter?.destroy()
    }
}
