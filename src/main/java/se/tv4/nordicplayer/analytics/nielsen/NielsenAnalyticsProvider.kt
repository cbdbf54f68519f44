/*
 * Reports playback to Nielsen through a NielsenApi built at construction: it starts a session,
 * sends content or ad metadata, and feeds playhead positions in whole seconds. Coroutines launched
 * in init watch the lifecycle, the ad state, positions and duration, and all of them funnel into
 * reportMetadata and reportPosition. Those two share mutable state: lastSentMetadata, metadataJob,
 * pendingMetadata and pendingActions. Depending on islivestn, content metadata is held back until
 * the first position or the duration is known. While content metadata waits for the next position
 * emission, playhead updates are queued and replayed after it loads.
 */
package se.tv4.nordicplayer.analytics.nielsen

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import org.json.JSONObject
import se.tv4.nordicplayer.ads.AdPosition
import se.tv4.nordicplayer.ads.AdSource
import se.tv4.nordicplayer.ads.AdType
import se.tv4.nordicplayer.analytics.AnalyticsProvider
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.tracking.NielsenTrackingConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.util.combineToStateFlow
import se.tv4.nordicplayer.util.copyJson
import se.tv4.nordicplayer.util.currentAndPrevious
import se.tv4.nordicplayer.util.repeatWhenPaused
import se.tv4.nordicplayer.util.sha512
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.tracking.NielsenTrackingMetadata

internal class NielsenAnalyticsProvider(
    nielsenApiFactory: (Context, JSONObject, NielsenNotifier) -> NielsenApi,
    private val player: LocalPlayer,
    trackingConfig: NielsenTrackingConfig,
    private val trackingMetadata: NielsenTrackingMetadata,
    playerInit: PlayerInit,
    private val playVideo: PlayVideo,
    context: Context,
    private val lifecycle: Lifecycle,
    private val coroutineScope: CoroutineScope,
) : AnalyticsProvider {

    /**
     * Decides when content metadata is first sent: at once, after the first content position fills
     * pbstarttm, or after the duration fills length. Once that has happened the mode is switched
     * to DEFAULT.
     */
    internal enum class ContentMetadataSendingTime {
        DEFAULT,
        WHEN_FIRST_POSITION_IS_KNOWN,
        WHEN_DURATION_IS_KNOWN,
    }

    /**
     * Position in seconds, and whether it came from a non-bumper ad rather than content.
     */
    private data class PositionData(val position: Long, val isAd: Boolean)

    private val metadata: JSONObject
    private val nielsenApi: NielsenApi
    private var metadataSendingTime: ContentMetadataSendingTime
    /**
     * Non-null while content metadata is waiting for the next position emission; reportPosition
     * queues playhead updates into pendingActions during that time.
     */
    private var metadataJob: Job? = null
    /**
     * Metadata that should currently be active; it is re-sent each time the lifecycle reaches
     * RESUMED.
     */
    private var pendingMetadata: JSONObject? = null
    private var pendingActions: List<(() -> Unit)> = emptyList()
    private var adBreakActive: Boolean = false
    /**
     * Used only to skip duplicate reports by string comparison; it is cleared after each stop so
     * that the next report is not skipped.
     */
    private var lastSentMetadata: JSONObject? = null
    /**
     * Together with programmaticAssetId, keeps one generated asset id per programmatic ad, so
     * repeated emissions for an equal ad reuse the same id instead of creating a new timestamp.
     */
    private var programmaticAd: Any? = null
    private var programmaticAssetId: String = ""
    /**
     * Ad state with bumpers turned into null, so that metadata and ad detection treat bumpers as
     * content.
     */
    private val adStateFlow = player.adState.map { if (it?.ad?.type == AdType.BUMPER) null else it }

    init {
        val clientConfig = playerInit.clientConfig

        val nielsenAppInfo = JSONObject()
            .put("appid", trackingConfig.appId)
            .put("appname", trackingConfig.appName)
            .put("appversion", clientConfig.appVersion)
        if (trackingConfig.enableDebugMode) {
            nielsenAppInfo.put("nol_devDebug", "DEBUG")
        }
        val notifier = NielsenNotifier()

        // Works on a copy of the tracking metadata extended with player fields; the user id goes
        // through sha512, or is an empty string when absent.
        metadata = trackingMetadata.metadata.copyJson().apply {
            put("playerv", trackingConfig.appName)
            put("plugv", clientConfig.appVersion)
            put("userid", clientConfig.userId?.sha512() ?: "")
            put("isautoplay", if (playVideo.playbackOptions.autoStart) "yes" else "no")
        }

        nielsenApi = nielsenApiFactory(context, nielsenAppInfo, notifier)

        // islivestn "y" waits for the first position, "n" waits for the duration, and any other
        // value, including a missing one, sends at once.
        metadataSendingTime = when (metadata.optString("islivestn")) {
            "y" -> ContentMetadataSendingTime.WHEN_FIRST_POSITION_IS_KNOWN
            "n" -> ContentMetadataSendingTime.WHEN_DURATION_IS_KNOWN
            else -> ContentMetadataSendingTime.DEFAULT
        }

        // The session is started before any metadata is loaded.
        nielsenApi.play(trackingMetadata.sessionData)
        if (metadataSendingTime == ContentMetadataSendingTime.DEFAULT) {
            pendingMetadata = metadata
            reportMetadata(metadata)
        }

        coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                pendingMetadata?.let { reportMetadata(it) }
            }
        }

        coroutineScope.launch {
            // After 1 s in the paused state the session is stopped and lastSentMetadata is
            // cleared, so the resume handler above re-sends pendingMetadata instead of skipping it
            // as a duplicate.
            lifecycle.repeatWhenPaused {
                delay(1000)
                nielsenApi.stop()
                lastSentMetadata = null
            }
        }

        coroutineScope.launch {
            // The first branch fires when only currentAdState is non-null: the session is stopped
            // and content metadata is sent again. Any non-null previousAdState instead yields ad
            // metadata built from that ad.
            adStateFlow.currentAndPrevious().collectLatest { (previousAdState, currentAdState) ->
                if (previousAdState == null && currentAdState != null) {
                    adBreakActive = false
                    nielsenApi.stop()
                    lastSentMetadata = null
                    if (metadataSendingTime == ContentMetadataSendingTime.DEFAULT) {
                        pendingMetadata = metadata
                        reportMetadata(metadata)
                    }
                } else if (previousAdState != null) {
                    adBreakActive = true
                    val ad = previousAdState.ad
                    if (ad.type != AdType.BUMPER) {
                        val index = ad.index
                        val size = ad.adBreak.adCount
                        val adMetadata = trackingMetadata.configuration.copyJson().apply {
                            put("type", if (ad.position == AdPosition.PREROLL) "preroll" else "midroll")
                            put(
                                "assetid",
                                if (ad.source == AdSource.PROGRAMMATIC) {
                                    // Ads are compared by equality, so an ad that is equal to the
                                    // last programmatic one keeps its "PROGRAMMATIC_<millis>" id.
                                    if (ad != programmaticAd) {
                                        programmaticAd = ad
                                        programmaticAssetId = "PROGRAMMATIC_" + System.currentTimeMillis()
                                    }
                                    programmaticAssetId
                                } else if (ad.customId.isEmpty()) {
                                    "empty"
                                } else {
                                    ad.customId.trim()
                                }
                            )
                            // Integer division, so 15500 ms becomes "15"; a null duration becomes
                            // "0".
                            put("length", (ad.durationMs?.div(1000) ?: 0).toString())
                            put("isprogrammatic", if (ad.source == AdSource.PROGRAMMATIC) "yes" else "no")
                            // One-based index over the break size, e.g. index 0 of 3 ads gives
                            // "1/3".
                            put("adidx", "${index + 1}/$size")
                        }
                        adBreakActive = true
                        pendingMetadata = adMetadata
                        reportMetadata(adMetadata)
                    }
                }
            }
        }

        coroutineScope.launch {
            // Live streams derive position from wall-clock time; VOD uses the player position.
            if (playVideo.videoPlayback.video.isLive) {
                var lastPosition: Long? = null
                combine(
                    player.liveOffset,
                    player.duration,
                    adStateFlow,
                ) { startOffset, _, adState ->
                    startOffset to adState
                }.collectLatest { (startOffset, adState) ->
                    if (startOffset != null) {
                        // Seconds since the live offset, rounded: an offset 10400 ms before now
                        // gives 10. The value is only recomputed when one of the combined flows
                        // emits.
                        val positionSeconds =
                            ((System.currentTimeMillis() - startOffset).toDouble() / 1000).roundToLong()
                        // Only reports when the rounded second changes.
                        if (lastPosition == null || positionSeconds != lastPosition) {
                            lastPosition = positionSeconds
                            reportPosition(positionSeconds, isLive = true, isAd = adState != null)
                        }
                    }
                }
            } else {
                val bumperStates = player.adState
                    .map { if (it?.ad?.type == AdType.BUMPER) it else null }

                // Bumper and playhead seconds are added when both are known, e.g. 3 + 120 gives
                // 123; otherwise whichever one is non-null is used.
                val combinedPosition = bumperStates.map { state -> state?.let { (it.adPositionMs.toDouble() / 1000).roundToLong() } }.combineToStateFlow(
                    player.currentPosition.map { it?.let { (it.toDouble() / 1000).roundToLong() } },
                    coroutineScope,
                    null
                ) { bumperSeconds, playheadSeconds ->
                    when {
                        bumperSeconds == null || playheadSeconds == null -> bumperSeconds ?: playheadSeconds
                        else -> bumperSeconds + playheadSeconds
                    }
                }

                // A non-bumper ad position, when present, replaces the content position and marks
                // the report as an ad.
                combine(
                    combinedPosition.filterNotNull().distinctUntilChanged(),
                    adStateFlow.map { it?.adPositionMs?.toDouble()?.div(1000)?.roundToLong() }
                        .distinctUntilChanged(),
                ) { position, bumperPosition ->
                    PositionData(bumperPosition ?: position, bumperPosition != null)
                }.collectLatest { (position, isAd) ->
                    reportPosition(position, isLive = false, isAd = isAd)
                }
            }
        }

        coroutineScope.launch {
            if (metadataSendingTime == ContentMetadataSendingTime.WHEN_DURATION_IS_KNOWN) {
                // Waits for the first non-null duration only, then stops collecting.
                combine(
                    player.liveOffset,
                    player.duration,
                    adStateFlow,
                ) { _, contentDuration, adState ->
                    contentDuration?.let { it to adState }
                }.filterNotNull().take(1).collectLatest { (contentDuration, adState) ->
                    val durationSeconds = if (contentDuration != null) {
                        (contentDuration.toDouble() / 1000).roundToLong()
                    } else 0L
                    // Duration in rounded seconds, e.g. 3599600 ms gives "3600".
                    metadata.put("length", durationSeconds.toString())
                    // During an ad the length is stored but not sent; the next switch back to
                    // content sends it.
                    if (adState == null) {
                        pendingMetadata = metadata
                        reportMetadata(metadata)
                    }
                    // From now on every content transition sends metadata at once.
                    metadataSendingTime = ContentMetadataSendingTime.DEFAULT
                }
            }
        }
    }

    private fun reportPosition(positionSeconds: Long, isLive: Boolean, isAd: Boolean) {
        // On VOD, ad positions never fill pbstarttm; the first content position does. In live
        // mode, ad positions also count but do not send the metadata.
        if (
            (isLive || !isAd) &&
            metadataSendingTime == ContentMetadataSendingTime.WHEN_FIRST_POSITION_IS_KNOWN
        ) {
            metadata.put("pbstarttm", positionSeconds.toString())
            metadataSendingTime = ContentMetadataSendingTime.DEFAULT
            if (!isAd) {
                pendingMetadata = metadata
                reportMetadata(metadata)
            }
        }
        // Deferred as a lambda so that it can be replayed in order once the metadata has loaded.
        val action = { nielsenApi.setPlayheadPosition(positionSeconds) }
        // While metadata is still waiting to be loaded, positions are queued
        if (metadataJob == null) action() else pendingActions += action
    }

    private fun reportMetadata(metadata: JSONObject?) {
        // Compares the JSON text, so two nulls also count as equal ("null" == "null").
        if (metadata.toString() == lastSentMetadata.toString()) return
        lastSentMetadata = metadata
        metadataJob?.cancel()
        metadataJob = null

        // During ad breaks metadata is loaded immediately, with no wait for a position.
        if (adBreakActive) {
            metadata?.let { nielsenApi.loadMetadata(it) }
        } else {
            // Metadata is loaded on the next seek state emission
            val newMetadataJob = coroutineScope.launch {
                // Skips the first position emission and loads on the next one, then replays the
                // queued playhead updates in their arrival order.
                player.currentPosition.drop(1).take(1).collectLatest {
                    metadata?.let { nielsenApi.loadMetadata(it) }
                    pendingActions.forEach { it() }
                    pendingActions = emptyList()
                    metadataJob?.cancel()
                    metadataJob = null
                }
            }
            // Replaces any job that was still waiting, so only the latest metadata is loaded.
            metadataJob?.cancel()
            metadataJob = newMetadataJob
        }
    }

    override fun destroy() {
        // Ends the Nielsen session; the coroutines run in the scope that was passed in and are not
        // cancelled here.
        nielsenApi.end()
    }
}
