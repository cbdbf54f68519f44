/*
 * Connects a Media3 ExoPlayer to the analytics PlayerAdapter lifecycle by registering itself as
 * both a Player.Listener and an AnalyticsListener. Playback state changes, play/pause flips,
 * position discontinuities and player errors become the base class's fire* calls, such as start,
 * join, buffer, seek, pause, stop and error. Metric getters read the player on its application
 * looper through TaskUtil.runSyncIn, and fall back to values gathered by callbacks: codecs,
 * dropped frames, loaded bytes and bitrate estimate. Join is found by a Timer that compares the
 * playhead with the one recorded at start. reset() clears the per-view values after every stop. An
 * optional legacy mode skips one buffer event inside a short window after audio is enabled or an
 * ad auto-transition happens.
 */
package com.npaw.media3.exoplayer

import android.content.Context
import android.media.MediaCodec.CryptoException
import android.media.MediaDrm
import android.os.Build
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.DeviceInfo
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaLibraryInfo
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource.HttpDataSourceException
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer.DecoderInitializationException
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.npaw.analytics.utils.analytics
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.analytics.video.player.PlayerInfo
import com.npaw.core.util.StringUtil
import com.npaw.core.util.Timer
import com.npaw.core.util.thread.TaskUtil
import com.npaw.shared.extensions.Log
import java.io.IOException
import java.util.TimerTask
import org.json.JSONObject

@Suppress("unused")
open class Media3ExoPlayerAdapter(
    context: Context?,
    player: ExoPlayer?,
) : PlayerAdapter<ExoPlayer>(player, null), PlayerInfo, Player.Listener, AnalyticsListener {

    /**
     * Running sum of totalBytesLoaded from every onBandwidthEstimate since the last reset();
     * callers can read it but only this class writes it.
     */
    var totalBytesAccumulated: Long = 0
        private set
    /**
     * Last estimate from onBandwidthEstimate, in bits per second; used by getBitrate and
     * getThroughput when the player has no better figure, and set back to 0 by reset().
     */
    var bitrateEstimate: Long = 0
        private set
    /**
     * Codec string from the last audio input format; while null, getAudioCodec falls back to the
     * base class.
     */
    private var _audioCodec: String? = null
    /**
     * Codec string from the last video input format; while null, getVideoCodec falls back to the
     * base class.
     */
    private var _videoCodec: String? = null

    /**
     * Playhead in seconds recorded after a non-removal discontinuity; the join timer fires join
     * once the playhead moves past it.
     */
    private var startPlayhead: Double = 0.0

    /**
     * When true, every media item transition calls fireStart so the next item opens a view without
     * waiting for playWhenReady or buffering.
     */
    var autoPlayOnTransition = false

    /**
     * Window index recorded on fireStart; a discontinuity that lands on another index, or on none,
     * stops the current view.
     */
    private var currentWindowIndex = 0
    /**
     * When true, removal discontinuities never stop the view; setting it to false also clears the
     * one-shot ignoreNextMediaItemRemoval.
     */
    var ignoreMediaItemRemovals: Boolean = false
        set(value) {
            field = value
            if (!value) {
                ignoreNextMediaItemRemoval = value
            }
        }
    /**
     * One-shot flag: while true, the next removal discontinuity only clears it and does not stop
     * the view.
     */
    private var ignoreNextMediaItemRemoval: Boolean = false
    /**
     * Gate for the skip-next-buffer logic; while false, legacySkipNextBufferInsideTimePeriod and
     * both skip helpers return at once.
     */
    private var legacyBufferBehaviour = false
    /**
     * Set after a player error so the IDLE state that follows does not fire a second stop;
     * stateChangedIdle clears it each time it runs.
     */
    private var skipStateChangedIdle = false
    /**
     * When true, the skip helpers store their own name in lastRelevantEvent, so the skipped buffer
     * is reported as that event instead.
     */
    private var fireRelatedEventBufferBehaviour = false
    /**
     * Volatile because the skip-window timer thread clears it while the player looper reads and
     * clears it in stateChangedBuffering.
     */
    @Volatile
    private var skipNextBuffer = false
    /**
     * Name of the event to fire in place of the next skipped buffer; cleared once fired or when
     * the skip window ends.
     */
    @Volatile
    private var lastRelevantEvent: String? = null
    /**
     * Timer of the skip window now running; its identity lets an expiring task tell whether it is
     * still current.
     */
    private var skipNextBufferTimer: java.util.Timer? = null
    /**
     * Join detector; created by initJoinTimer, started on first fireStart and after
     * discontinuities, stopped once join is sent.
     */
    private var joinTimer: Timer? = null
    /**
     * Last content position in milliseconds; it is not refreshed while an ad plays, so the
     * playhead stays on the content position.
     */
    var lastPosition: Long = 0

    /**
     * The [BandwidthMeter] from which the [getThroughput] report is derived.
     */
    var bandwidthMeter: BandwidthMeter? = null

    /**
     * Runs during construction, so the player listeners and the join timer exist as soon as the
     * adapter is built.
     */
    init {
        registerListeners()
    }

    /**
     * Declared after the init block, so its -1 ("nothing counted yet") is assigned after
     * registerListeners has run.
     */
    private var droppedFrames = -1

    /**
     * Ads report the same media item URI as content.
     */
    override fun getAdResource(): String? = getResource()

    override fun getAudioCodec(): String? = _audioCodec ?: super.getAudioCodec()

    /**
     * Prefers the selected video format's bitrate; with no video format and only audio tracks it
     * uses the audio format's bitrate, and otherwise the bandwidth estimate. A format with no
     * known bitrate carries Format.NO_VALUE, so -1 is returned rather than the estimate.
     */
    override fun getBitrate(): Long {
        val videoFormat = TaskUtil.runSyncIn(player?.applicationLooper) { player?.videoFormat }

        return if (videoFormat != null) {
            videoFormat.bitrate.toLong()
        } else if (isOnlyAudio()) {
            // The estimate also covers the case where the audio format or its bitrate cannot be
            // read.
            TaskUtil.runSyncIn(player?.applicationLooper) { player?.audioFormat?.bitrate?.toLong() } ?: bitrateEstimate
        } else {
            bitrateEstimate
        }
    }

    /**
     * Read on the player looper; null when there is no player.
     */
    open fun getCurrentWindowIndex(): Int? = TaskUtil.runSyncIn(player?.applicationLooper) { player?.currentWindowIndex }

    /**
     * Stays -1 until onDroppedVideoFrames has reported at least once in this view.
     */
    override fun getDroppedFrames(): Int? = droppedFrames

    /**
     * Converts the player's milliseconds to seconds, e.g. 125000 ms gives 125.0; C.TIME_UNSET or
     * no player falls back to the base class.
     */
    override fun getDuration(): Double? = player?.let { _player ->
        TaskUtil.runSyncIn(_player.applicationLooper) { _player.duration }
    }?.let { duration ->
        if (duration != C.TIME_UNSET) duration / 1000.0
        else super.getDuration()
    } ?: super.getDuration()

    /**
     * Null when there is no player or no selected video format.
     */
    override fun getFramesPerSecond(): Double? = player?.let { _player ->
        TaskUtil.runSyncIn(_player.applicationLooper) { _player.videoFormat?.frameRate?.toDouble() }
    }

    /**
     * Only reported for live views; the live offset is passed on in the player's milliseconds
     * without scaling.
     */
    override fun getLatency(): Double? = player?.takeIf { videoAdapter?.isLive ?: false }?.let { _player ->
        TaskUtil.runSyncIn(_player.applicationLooper) { _player.currentLiveOffset.toDouble() }
    }

    /**
     * Reports 0 while paused; otherwise the playback speed, or 1.0 when there is no player to ask.
     */
    override fun getPlayRate(): Double? =
        if (flags.isPaused.get()) {
            0.0
        } else {
            TaskUtil.runSyncIn(player?.applicationLooper) { player?.playbackParameters?.speed?.toDouble() ?: 1.0 }
        }

    override fun getPlayerName(): String? = "Media3ExoPlayer"

    /**
     * Reads MediaLibraryInfo.VERSION by reflection, so the name works with any Media3 release; if
     * the field cannot be read, "1.0.0" is used.
     */
    override fun getPlayerVersion(): String? =
        "Media3ExoPlayer-${
            runCatching {
                MediaLibraryInfo::class.java.getField("VERSION").get(null) as String
            }.getOrDefault("1.0.0")
        }"

    /**
     * Live views always report -1. Otherwise lastPosition is refreshed only while no ad plays, so
     * during an ad the last content position is kept; e.g. lastPosition 42500 gives 42.5 seconds.
     */
    override fun getPlayhead(): Double? {
        return if (videoAdapter?.isLive == true) {
            -1.0
        } else {
            TaskUtil.runSyncIn(player?.applicationLooper) {
                if (!isExoPlayerPlayingAd()) {
                    player?.let { lastPosition = it.currentPosition }
                }
            }
            lastPosition / 1000.0
        }
    }

    /**
     * Built from the current video format's width, height and bitrate; null when no video format
     * is selected.
     */
    override fun getRendition(): String? =
        TaskUtil.runSyncIn(player?.applicationLooper) {
            player?.videoFormat?.let { format -> StringUtil.rendition(format.width, format.height, format.bitrate) }
        }

    /**
     * URI of the current media item, or null if there is no player, no item or no local
     * configuration.
     */
    override fun getResource(): String? =
        player?.let { _player ->
            TaskUtil.runSyncIn(_player.applicationLooper) {
                _player.currentMediaItem?.localConfiguration?.uri?.toString()
            }
        }

    /**
     * Reports -1 unless the bitrate is positive; otherwise the attached BandwidthMeter's estimate,
     * or the listener's estimate when no meter is set.
     */
    override fun getThroughput(): Long = if (getBitrate() > 0) bandwidthMeter?.bitrateEstimate ?: bitrateEstimate else -1L

    /**
     * Title from the current item's metadata; null when absent.
     */
    override fun getTitle(): String? =
        TaskUtil.runSyncIn(player?.applicationLooper) {
            player?.currentMediaItem?.mediaMetadata?.title?.toString()
        }

    override fun getVideoCodec(): String? = _videoCodec ?: super.getVideoCodec()

    /**
     * True when the base class says an ad is playing or the player itself is inside an ad; false
     * when there is no player to ask.
     */
    open fun isExoPlayerPlayingAd(): Boolean = isPlayingAd() ||
            TaskUtil.runSyncIn(player?.applicationLooper) { player?.isPlayingAd } ?: false

    /**
     * False when there is no player.
     */
    override fun isLive(): Boolean =
        player?.let { _player ->
            TaskUtil.runSyncIn(_player.applicationLooper) { _player.isCurrentMediaItemLive }
        } ?: false

    /**
     * Scans the format of every track in every current track group, matching sample MIME types
     * that contain "video" or "audio"; no player or no tracks gives false.
     */
    fun isOnlyAudio(): Boolean = TaskUtil.runSyncIn(player?.applicationLooper) {
        val trackGroups = player?.currentTrackGroups ?: return@runSyncIn false
        var hasAudio = false
        var hasVideo = false
        for (i in 0 until trackGroups.length) {
            val trackGroup = trackGroups[i]
            for (j in 0 until trackGroup.length) {
                val format = trackGroup.getFormat(j)
                if (format.sampleMimeType?.contains("video") == true) {
                    hasVideo = true
                } else if (format.sampleMimeType?.contains("audio") == true) {
                    hasAudio = true
                }
            }
        }
        // Audio only when some track is audio and none is video
        hasAudio && !hasVideo
    } ?: false

    /**
     * Open so subclasses can attach to a wrapped player; runs on the player looper because the
     * player's listener lists are used there.
     */
    open fun addListenersToPlayer() {
        TaskUtil.runSyncIn(player?.applicationLooper) {
            player?.addListener(this)
            player?.addAnalyticsListener(this)
        }
    }

    /**
     * Reports the stop first and only then clears the per-view metrics, so the stop still carries
     * them.
     */
    override fun fireStop(params: Map<String, String>?) {
        Log.analytics.verbose("[$adapterId - media3] fireStop")
        super.fireStop(params)
        reset()
    }

    /**
     * Any previous timer is destroyed first, so calling this twice leaves only one join detector.
     */
    private fun initJoinTimer() {
        joinTimer?.destroy()
        joinTimer = Timer(object : Timer.TimerEventListener {
            // The timer callback hops onto the player looper before it reads playhead and state.
            override fun onTimerEvent(msDiff: Long) {
                TaskUtil.runSyncIn(player?.applicationLooper) { onJoin() }
            }

            private fun onJoin() {
                // No join is sent while an ad break is open.
                val adsAdapter = videoAdapter?.flagsState?.isAdBreakStarted

                if (adsAdapter != true) {
                    val playhead = getPlayhead()
                    // Join once the playhead has moved past where playback restarted; e.g.
                    // startPlayhead 30.0 and playhead 30.04 fires join.
                    if (playhead?.let { it > startPlayhead } == true) {
                        joinAndStopTimer()
                    }

                    // Live views report playhead -1, so the check above never passes for them;
                    // they join once the player reaches STATE_READY.
                    if (isLive()) {
                        val lastEvent = player?.playbackState
                        if (lastEvent == Player.STATE_READY) joinAndStopTimer()
                    }
                }
            }
        }, 20)
    }

    /**
     * If no view has started or join was already sent, the timer only stops; otherwise join is
     * fired first, so it is sent at most once per start.
     */
    private fun joinAndStopTimer() {
        if (!flags.isStarted.get() || flags.isJoined.get()) {
            joinTimer?.stop()
            return
        }
        fireJoin()
        Log.analytics.debug("Detected join time at playhead: ${getPlayhead()}")
        joinTimer?.stop()
    }

    override fun fireStopAfterAdBreakStop() {
        super.fireStopAfterAdBreakStop()
        reset()
    }

    /**
     * Inside an ad break the buffer is charged to the ad adapter instead of the content view.
     */
    override fun fireBufferBegin(convertFromSeek: Boolean?, params: MutableMap<String, String>?) {
        Log.analytics.verbose("[$adapterId - media3] fireBufferBegin: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}, convertFromSeek - $convertFromSeek")
        if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
            videoAdapter?.adAdapter?.fireBufferBegin(convertFromSeek, params)
        } else {
            super.fireBufferBegin(convertFromSeek, params)
        }
    }

    /**
     * With playWhenReady on, no ad and no view yet, buffering opens the view with fireStart. With
     * an ad or a started view it becomes a buffer begin, unless a legacy skip is armed; then the
     * stored event, if any, is fired once in its place.
     */
    open fun stateChangedBuffering() {
        TaskUtil.runSyncIn(player?.applicationLooper) {
            if (player?.playWhenReady == true && !isExoPlayerPlayingAd() && !flagsState.isStarted) {
                fireStart()
            } else if (isExoPlayerPlayingAd() || !isExoPlayerPlayingAd() && flagsState.isStarted) {
                if (!skipNextBuffer) {
                    fireBufferBegin()
                } else {
                    lastRelevantEvent?.let {
                        fireEvent(it)
                        lastRelevantEvent = null
                    }
                }
            }
            // Cleared on every buffering change, so an armed skip swallows at most one buffer
            // event.
            skipNextBuffer = false
        }
    }

    /**
     * IDLE stops the view unless an error has just been handled or custom ad management owns the
     * stop; the skip flag lasts for one IDLE only.
     */
    open fun stateChangedIdle() {
        if (!skipStateChangedIdle && !isCustomAdManagementEnabled()) fireStop()
        skipStateChangedIdle = false
    }

    /**
     * READY ends the join wait, any seek and any buffer, in that order.
     */
    private fun stateChangedReady() {
        fireJoin()
        fireSeekEnd()
        fireBufferEnd()
    }

    /**
     * Goes to the ad adapter only when an ad break is open and this adapter is not buffering, so a
     * content buffer begun before the break still ends here.
     */
    override fun fireBufferEnd(params: Map<String, String>?) {
        Log.analytics.verbose("[$adapterId - media3] fireBufferEnd: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}")

        if (videoAdapter?.flagsState?.isAdBreakStarted == true && !flagsState.isBuffering) {
            videoAdapter?.adAdapter?.fireBufferEnd(params)
        } else {
            super.fireBufferEnd(params)
        }
    }

    /**
     * Errors raised inside an ad break are charged to the ad adapter.
     */
    override fun fireError(params: Map<String, String>?) {
        Log.analytics.verbose("[$adapterId - media3] fireError: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}")
        if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
            videoAdapter?.adAdapter?.fireError(params)
        } else {
            super.fireError(params)
        }
    }

    /**
     * Same ad-break routing for the overload that carries code, message and metadata.
     */
    override fun fireError(code: String?, msg: String?, errorMetadata: String?, exception: Exception?) {
        Log.analytics.verbose("[$adapterId - media3] fireError: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}, code: $code, msg: $msg")
        if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
            videoAdapter?.adAdapter?.fireError(code, msg, errorMetadata, exception)
        } else {
            super.fireError(code, msg, errorMetadata, exception)
        }
    }

    /**
     * Records the window index for later discontinuity checks; the join timer starts only when no
     * view has started yet.
     */
    override fun fireStart(params: Map<String, String>?) {
        Log.analytics.verbose("[$adapterId - media3] fireStart")
        getCurrentWindowIndex()?.let { currentWindowIndex = it }
        if (!flagsState.isStarted) joinTimer?.start()
        super.fireStart(params)
    }

    /**
     * Final because the constructor calls it: the base class registers first, then the player
     * listeners and a new join timer are added.
     */
    final override fun registerListeners() {
        super.registerListeners()

        addListenersToPlayer()
        initJoinTimer()
    }

    open fun removeListenersFromPlayer() {
        TaskUtil.runSyncIn(player?.applicationLooper) {
            player?.removeListener(this)
            player?.removeAnalyticsListener(this)
        }
    }

    /**
     * Detaches from the player and destroys the join timer before the base class unregisters, so
     * no callback or timer tick reaches a torn-down adapter.
     */
    override fun unregisterListeners() {
        removeListenersFromPlayer()
        joinTimer?.destroy()
        joinTimer = null

        super.unregisterListeners()
    }

    /**
     * Arms a skip of the next buffer event for period milliseconds (default 1000). Arming again
     * cancels the previous window, so the last call decides when the skip ends: calls at 0 ms and
     * 600 ms keep it armed until 1600 ms.
     */
    fun legacySkipNextBufferInsideTimePeriod(period: Long = 1000L) {
        if (!legacyBufferBehaviour) return

        // The lock makes arming and expiring one step, so an expiring task cannot clear flags that
        // a newer call has just set.
        synchronized(this) {
        skipNextBufferTimer?.cancel()
        skipNextBufferTimer = null
        skipNextBuffer = true
        Log.analytics.debug("Skip Next Buffer inside TimePeriod: $period")
        // Each window gets its own non-daemon timer thread, cancelled once its task has run.
        val timer = java.util.Timer("skipNextBufferPeriodTask", false)
        skipNextBufferTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@Media3ExoPlayerAdapter) {
                    // A task that was already running when it was superseded sees a different
                    // timer and leaves the newer window's flags alone.
                    if (skipNextBufferTimer === timer) {
                        skipNextBuffer = false
                        lastRelevantEvent = null
                        skipNextBufferTimer?.cancel()
                    }
                }
                // Cancelled in both cases so the timer's thread ends.
                timer.cancel()
            }
        }, period)
        }
    }

    /**
     * The message slot gets the error code name plus the timeout operation, e.g. "NAME (2)",
     * instead of the numeric code built in onPlayerError.
     */
    private fun exoTimeoutException(
        classError: String?,
        errorCodeName: String?,
        errorCodeMetadata: JSONObject?,
        specificException: ExoTimeoutException,
    ) {
        val code = "$errorCodeName (${specificException.timeoutOperation})"
        fireFatalError(
            classError,
            code,
            errorCodeMetadata.toString()
        )
    }

    /**
     * Adds the request URI and the failure phase to the metadata; open, read and close failures
     * are reported as fatal.
     */
    private fun httpDataSourceException(
        classError: String?,
        errorMessage: String?,
        errorCodeMetadata: JSONObject?,
        specificException: HttpDataSourceException,
    ) {
        val uri = specificException.dataSpec.uri
        errorCodeMetadata?.put("dataSpec.uri", uri)

        when (specificException.type) {
            HttpDataSourceException.TYPE_OPEN -> {
                errorCodeMetadata?.put("HttpDataSourceException.type", "OPEN")
                fireFatalError(
                    classError,
                    errorMessage,
                    errorCodeMetadata.toString()
                )
            }

            HttpDataSourceException.TYPE_READ -> {
                errorCodeMetadata?.put("HttpDataSourceException.type", "READ")
                fireFatalError(
                    classError,
                    errorMessage,
                    errorCodeMetadata.toString()
                )
            }

            HttpDataSourceException.TYPE_CLOSE -> {
                errorCodeMetadata?.put("HttpDataSourceException.type", "CLOSE")
                fireFatalError(
                    classError,
                    errorMessage,
                    errorCodeMetadata.toString()
                )
            }

            else -> {
                // Other types are not reported
            }
        }
    }

    /**
     * Adds the URI, the HTTP response message when present and the response code; unlike the other
     * handlers it reports a non-fatal error.
     */
    private fun invalidResponseCodeException(
        classError: String?,
        errorMessage: String?,
        errorCodeMetadata: JSONObject?,
        specificException: InvalidResponseCodeException,
    ) {
        val uri = specificException.dataSpec.uri
        errorCodeMetadata?.put("dataSpec.uri", uri)
        specificException.responseMessage?.let { errorCodeMetadata?.put("responseMessage", it) }
        errorCodeMetadata?.put("responseCode", specificException.responseCode)

        fireError(
            classError,
            errorMessage,
            errorCodeMetadata.toString()
        )
    }

    /**
     * Adds the URI whose container format could not be recognised, then reports a fatal error.
     */
    private fun unrecognizedInputFormatException(
        classError: String?,
        errorMessage: String?,
        errorCodeMetadata: JSONObject?,
        specificException: UnrecognizedInputFormatException,
    ) {
        val uri = specificException.uri
        errorCodeMetadata?.put("uri", uri)

        fireFatalError(
            classError,
            errorMessage,
            errorCodeMetadata.toString()
        )
    }

    /**
     * The message is the name of the MediaDrmErrorCodes entry whose errorCode matches, followed by
     * the numeric code; with no match the name part reads "null".
     */
    private fun mediaCodecCryptoException(
        classError: String?,
        errorMessage: String?,
        errorCodeMetadata: JSONObject?,
        specificException: CryptoException,
    ) {
        val mediaDrmErrorCode = MediaDrmErrorCodes.values().firstOrNull { it.errorCode == specificException.errorCode }
        val msg = "${mediaDrmErrorCode?.name} (${specificException.errorCode})"

        // Only for insufficient output protection is the device's HDCP level looked up through a
        // Widevine MediaDrm session and added to the metadata.
        if (specificException.errorCode == CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION) {
            try {
                val mediaDrm = MediaDrm(C.WIDEVINE_UUID)
                // Below API 28 the "hdcpLevel" string property is mapped to an HDCPLevelCodes
                // entry; from API 28 connectedHdcpLevel gives an int, or 0 if it throws.
                val hdcpLevel: Any = try { if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    when (mediaDrm.getPropertyString("hdcpLevel")) {
                        "Disconnected" -> HDCPLevelCodes.HDCP_NO_DIGITAL_OUTPUT
                        "HDCP-1.x" -> HDCPLevelCodes.HDCP_V1
                        "HDCP-2.0" -> HDCPLevelCodes.HDCP_V2
                        "HDCP-2.1" -> HDCPLevelCodes.HDCP_V2_1
                        "HDCP-2.2" -> HDCPLevelCodes.HDCP_V2_2
                        "HDCP-2.3" -> HDCPLevelCodes.HDCP_V2_3
                        "Unprotected" -> HDCPLevelCodes.HDCP_NONE
                        "HDCP-2" -> HDCPLevelCodes.HDCP_V2
                        else -> HDCPLevelCodes.HDCP_LEVEL_UNKNOWN
                    }
                } else {
                    runCatching { mediaDrm.connectedHdcpLevel }.getOrDefault(0)
                } } finally {
                // The MediaDrm session is released on both paths, even when the read throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mediaDrm.release()
                } else {
                    mediaDrm.release()
                }
                }
                // Either form is turned into an HDCPLevelCodes entry, directly or by matching
                // level; when nothing matches, no hdcpLevel key is written.
                val hdcpLevelCode = hdcpLevel as? HDCPLevelCodes
                    ?: HDCPLevelCodes.values().firstOrNull { it.level == hdcpLevel }
                hdcpLevelCode?.name?.let { errorCodeMetadata?.put("hdcpLevel", it) }
            } catch (e: Exception) {
                // The HDCP level is optional; report the error without it
            }
        }

        fireFatalError(
            classError,
            msg,
            errorCodeMetadata.toString()
        )
    }

    /**
     * Adds codec and diagnostic info when present, then reports a fatal error.
     */
    private fun mediaCodecDecoderException(
        classError: String?,
        errorMessage: String?,
        errorCodeMetadata: JSONObject?,
        specificException: MediaCodecDecoderException,
    ) {
        specificException.codecInfo?.let { errorCodeMetadata?.put("codecInfo", it) }
        specificException.diagnosticInfo?.let { errorCodeMetadata?.put("diagnosticInfo", it) }

        fireFatalError(
            classError,
            errorMessage,
            errorCodeMetadata.toString()
        )
    }

    /**
     * Adds codec info, diagnostic info, MIME type and whether a secure decoder was required, then
     * reports a fatal error.
     */
    private fun mediaCodecRendererDecoderInitializationException(
        classError: String?,
        errorMessage: String?,
        errorCodeMetadata: JSONObject?,
        specificException: DecoderInitializationException,
    ) {
        specificException.codecInfo?.let { errorCodeMetadata?.put("codecInfo", it) }
        specificException.diagnosticInfo?.let { errorCodeMetadata?.put("diagnosticInfo", it) }
        errorCodeMetadata?.put("mimeType", specificException.mimeType)
        errorCodeMetadata?.put("secureDecoderRequired", specificException.secureDecoderRequired)

        fireFatalError(
            classError,
            errorMessage,
            errorCodeMetadata.toString()
        )
    }

    /**
     * Overrides with empty bodies, like this one, leave that event unused; only the callbacks with
     * bodies feed the adapter.
     */
    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {

    }

    override fun onAudioAttributesChanged(
        eventTime: AnalyticsListener.EventTime,
        audioAttributes: AudioAttributes,
    ) = Unit

    override fun onAudioCodecError(
        eventTime: AnalyticsListener.EventTime,
        audioCodecError: Exception,
    ) {

    }

    @Deprecated("Deprecated in Java")
    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializationDurationMs: Long,
    ) {
        // stub method
    }

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        // stub method
    }

    override fun onAudioDecoderReleased(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
    ) {

    }

    override fun onAudioDisabled(
        eventTime: AnalyticsListener.EventTime,
        decoderCounters: DecoderCounters,
    ) {

    }

    override fun onAudioEnabled(
        eventTime: AnalyticsListener.EventTime,
        decoderCounters: DecoderCounters,
    ) {

    }

    /**
     * The codecs string may be null, in which case getAudioCodec falls back to the base class.
     */
    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        _audioCodec = format.codecs
    }

    override fun onAudioPositionAdvancing(
        eventTime: AnalyticsListener.EventTime,
        playoutStartSystemTimeMs: Long,
    ) {

    }

    override fun onAudioSessionIdChanged(audioSessionId: Int) {

    }

    override fun onAudioSessionIdChanged(
        eventTime: AnalyticsListener.EventTime,
        audioSessionId: Int,
    ) {
    }

    override fun onAudioSinkError(
        eventTime: AnalyticsListener.EventTime,
        audioSinkError: Exception,
    ) {

    }

    override fun onAudioTrackInitialized(
        eventTime: AnalyticsListener.EventTime,
        audioTrackConfig: AudioSink.AudioTrackConfig,
    ) {

    }

    override fun onAudioTrackReleased(
        eventTime: AnalyticsListener.EventTime,
        audioTrackConfig: AudioSink.AudioTrackConfig,
    ) {

    }

    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long,
    ) {

    }

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {

    }

    override fun onAvailableCommandsChanged(eventTime: AnalyticsListener.EventTime, availableCommands: Player.Commands) {

    }

    /**
     * Bytes add up across reports while the estimate is replaced; e.g. reports of 500000 and
     * 300000 bytes give 800000 in total.
     */
    override fun onBandwidthEstimate(
        eventTime: AnalyticsListener.EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long,
    ) {
        totalBytesAccumulated += totalBytesLoaded
        this.bitrateEstimate = bitrateEstimate
    }

    override fun onCues(cueGroup: CueGroup) {

    }

    @Deprecated("Deprecated in Java")
    override fun onCues(cues: List<Cue>) {

    }

    override fun onCues(eventTime: AnalyticsListener.EventTime, cueGroup: CueGroup) {

    }

    @Deprecated("Deprecated in Java")
    override fun onCues(eventTime: AnalyticsListener.EventTime, cues: List<Cue>) {

    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {

    }

    override fun onDeviceInfoChanged(eventTime: AnalyticsListener.EventTime, deviceInfo: DeviceInfo) {

    }

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {

    }

    override fun onDeviceVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Int, muted: Boolean) {

    }

    override fun onDownstreamFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData,
    ) {

    }

    override fun onDrmKeysLoaded(eventTime: AnalyticsListener.EventTime) {

    }

    override fun onDrmKeysRemoved(eventTime: AnalyticsListener.EventTime) {

    }

    override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime) {

    }

    @Deprecated("Deprecated in Java")
    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime) {
        // stub
    }

    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime, state: Int) {

    }

    override fun onDrmSessionManagerError(
        eventTime: AnalyticsListener.EventTime,
        error: Exception,
    ) {

    }

    override fun onDrmSessionReleased(eventTime: AnalyticsListener.EventTime) {

    }

    /**
     * Reports add up, e.g. a first report of 3 gives 3 and a next report of 2 gives 5.
     */
    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        // -1 means that no dropped frames have been counted yet
        this.droppedFrames = if (this.droppedFrames < 0) droppedFrames else this.droppedFrames + droppedFrames
    }

    override fun onEvents(player: Player, events: Player.Events) {

    }

    /**
     * Audio being enabled after join arms the legacy buffer skip.
     */
    override fun onEvents(player: Player, events: AnalyticsListener.Events) {
        if (events.contains(AnalyticsListener.EVENT_AUDIO_ENABLED) && flagsState.isJoined) {
            Log.analytics.debug("onEvents: EVENT_AUDIO_ENABLED")
            skipBufferDueToAudio()
        }
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {}

    override fun onIsLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {}

    override fun onIsPlayingChanged(isPlaying: Boolean) {

    }

    override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) {

    }

    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {

    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {

    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {

    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {

    }

    @Deprecated("Deprecated in Java")
    override fun onLoadingChanged(isLoading: Boolean) {}

    @Deprecated("Deprecated in Java")
    override fun onLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {}

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) = Unit

    override fun onMaxSeekToPreviousPositionChanged(eventTime: AnalyticsListener.EventTime, maxSeekToPreviousPositionMs: Long) = Unit

    /**
     * Only acts when autoPlayOnTransition is set.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, @Player.MediaItemTransitionReason reason: Int) {
        if (autoPlayOnTransition) fireStart()
    }

    override fun onMediaItemTransition(eventTime: AnalyticsListener.EventTime, mediaItem: MediaItem?, reason: Int) {

    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {

    }

    override fun onMediaMetadataChanged(eventTime: AnalyticsListener.EventTime, mediaMetadata: MediaMetadata) {

    }

    @UnstableApi
    override fun onMetadata(metadata: Metadata) {

    }

    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {

    }

    /**
     * Playing calls fireStart before fireResume, so a view is opened first; not playing reports a
     * pause.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, @Player.PlayWhenReadyChangeReason reason: Int) {
        if (playWhenReady) {
            fireStart()
            fireResume()
        } else {
            firePause()
        }
        Log.analytics.debug("onPlayWhenReadyChanged: playWhenReady - $playWhenReady, reason - $reason")
    }

    override fun onPlayWhenReadyChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, reason: Int) {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    override fun onPlaybackParametersChanged(eventTime: AnalyticsListener.EventTime, playbackParameters: PlaybackParameters) {

    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {

    }

    /**
     * Each state goes to its handler; the label only feeds the debug log.
     */
    override fun onPlaybackStateChanged(@Player.State playbackState: Int) {
        val stateString = when (playbackState) {
            Player.STATE_IDLE -> {
                stateChangedIdle()
                "STATE_IDLE"
            }

            Player.STATE_BUFFERING -> {
                stateChangedBuffering()
                "STATE_BUFFERING"
            }

            Player.STATE_READY -> {
                stateChangedReady()
                "STATE_READY"
            }

            // ENDED is ignored while an ad plays; with custom ad management and ads still pending,
            // the stop waits for the ad break; otherwise the view stops.
            Player.STATE_ENDED -> {
                if (isPlayingAd()) {
                    Log.analytics.verbose("playing ad... ignoring fire stop...")
                } else if (isCustomAdManagementEnabled() && !allAdsCompleted()) {
                    Log.analytics.verbose("ad not playing... firing stop after ad break stop")
                    fireStopAfterAdBreakStop()
                } else {
                    fireStop()
                }
                "STATE_ENDED"
            }

            else -> "UNKNOWN $playbackState"
        }
        Log.analytics.debug("onPlaybackStateChanged() $stateString")
    }

    override fun onPlaybackSuppressionReasonChanged(eventTime: AnalyticsListener.EventTime, playbackSuppressionReason: Int) {

    }

    override fun onPlaybackSuppressionReasonChanged(@Player.PlaybackSuppressionReason playbackSuppressionReason: Int) {

    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
    }

    /**
     * Builds the cause's class name as code, "NAME (number)" as message, and metadata holding the
     * error message and up to 10000 characters of stack trace, then picks a handler by the cause's
     * type.
     */
    override fun onPlayerError(error: PlaybackException) {
        val code = error.cause?.javaClass?.name
        val errorCodeName = error.errorCodeName
        val errorCode = "$errorCodeName (${error.errorCode})"
        val metadata = JSONObject()
        metadata.put("error.message", error.message)
        metadata.put("error.trace", error.stackTraceToString().take(10000))
        try {
            val msg = errorCode

            // InvalidResponseCodeException is a subclass of HttpDataSourceException, so it must be
            // tested first to reach its own handler.
            when (val specificException = error.cause) {
                is InvalidResponseCodeException ->
                    invalidResponseCodeException(code, msg, metadata, specificException)

                is HttpDataSourceException ->
                    httpDataSourceException(code, msg, metadata, specificException)

                is UnrecognizedInputFormatException ->
                    unrecognizedInputFormatException(code, msg, metadata, specificException)

                is BehindLiveWindowException ->
                    fireError(
                        code,
                        msg,
                        metadata.toString()
                    )

                is DecoderInitializationException ->
                    mediaCodecRendererDecoderInitializationException(
                        code, msg, metadata, specificException
                    )

                is MediaCodecDecoderException ->
                    mediaCodecDecoderException(code, msg, metadata, specificException)

                is CryptoException ->
                    mediaCodecCryptoException(code, msg, metadata, specificException)

                is ExoTimeoutException ->
                    exoTimeoutException(
                        code,
                        errorCodeName,
                        metadata,
                        specificException
                    )

                else ->
                    fireFatalError(
                        code,
                        msg,
                        metadata.toString()
                    )
            }
        } catch (ex: Exception) {
            // If a handler throws, the error is still reported as fatal with the basic metadata
            // gathered so far.
            fireFatalError(
                code,
                errorCode,
                metadata.toString()
            )
        }
        // Makes the next IDLE state change skip its stop, since the error has already been
        // reported.
        skipStateChangedIdle = true
        Log.analytics.debug("onPlayerError: $error")
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {

    }

    override fun onPlayerErrorChanged(eventTime: AnalyticsListener.EventTime, error: PlaybackException?) {

    }

    override fun onPlayerReleased(eventTime: AnalyticsListener.EventTime) {

    }

    @Deprecated("Deprecated in Java")
    override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {

    }

    @Deprecated("Deprecated in Java")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

    }

    override fun onPlaylistMetadataChanged(eventTime: AnalyticsListener.EventTime, mediaMetadata: MediaMetadata) {

    }

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {

    }

    @Deprecated("Deprecated in Java")
    override fun onPositionDiscontinuity(reason: Int) {

    }

    @Deprecated("Deprecated in Java")
    override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, reason: Int) {

    }

    override fun onPositionDiscontinuity(
        eventTime: AnalyticsListener.EventTime,
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {

    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        @Player.DiscontinuityReason reason: Int,
    ) {
        // Method invoked whenever the current window index or the current playback position changes
        val index = getCurrentWindowIndex()
        // Leaving the window recorded on fireStart, or losing the index, ends the current view
        // with playhead -1.
        if (index == null || index != currentWindowIndex) onDiscontinuityStop()

        // A removal stops the view unless removals are ignored, or a one-shot ignore is pending,
        // which it then uses up.
        if (reason == Player.DISCONTINUITY_REASON_REMOVE && !ignoreMediaItemRemovals) {
            if (!ignoreNextMediaItemRemoval) {
                onDiscontinuityStop()
            } else {
                ignoreNextMediaItemRemoval = false
            }
        }

        if (reason == Player.DISCONTINUITY_REASON_SEEK) fireSeekBegin()

        // An automatic transition inside an ad break arms the legacy buffer skip.
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && videoAdapter?.flagsState?.isAdBreakStarted == true) {
            skipBufferDueToDiscontinuity()
        }

        // Every reason but removal, outside ads, restarts tracking: fireStart, a new startPlayhead
        // and the join timer. E.g. a seek to 30 s in the same item fires seek begin, keeps the
        // view, sets startPlayhead to 30.0 and waits for the playhead to pass it.
        if (reason != Player.DISCONTINUITY_REASON_REMOVE && !isExoPlayerPlayingAd()) {
            fireStart()

            getPlayhead()?.let { startPlayhead = it }

            joinTimer?.start()
        }
        Log.analytics.debug("onPositionDiscontinuity(): reason - $reason")
    }

    /**
     * With custom ad management the stop is left to the ad handling.
     */
    private fun onDiscontinuityStop() {
        if (!isCustomAdManagementEnabled()) {
            val params = mutableMapOf("playhead" to "-1")
            fireStop(params)
        }
    }

    /**
     * Arms the default skip window and, when related events are enabled, stores this function's
     * name as the event to report.
     */
    private fun skipBufferDueToDiscontinuity() {
        if (!legacyBufferBehaviour) return

        legacySkipNextBufferInsideTimePeriod()
        if (fireRelatedEventBufferBehaviour) {
            lastRelevantEvent = ::skipBufferDueToDiscontinuity.name
        }
    }

    /**
     * Same as the discontinuity helper but records its own name, so the reported event shows that
     * audio caused the skip.
     */
    private fun skipBufferDueToAudio() {
        if (!legacyBufferBehaviour) return

        legacySkipNextBufferInsideTimePeriod()
        if (fireRelatedEventBufferBehaviour) {
            lastRelevantEvent = ::skipBufferDueToAudio.name
        }
    }

    override fun onRenderedFirstFrame() {
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {

    }

    override fun onRepeatModeChanged(eventTime: AnalyticsListener.EventTime, repeatMode: Int) {

    }

    override fun onRepeatModeChanged(@Player.RepeatMode repeatMode: Int) {

    }

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {

    }

    override fun onSeekBackIncrementChanged(eventTime: AnalyticsListener.EventTime, seekBackIncrementMs: Long) {

    }

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {

    }

    override fun onSeekForwardIncrementChanged(eventTime: AnalyticsListener.EventTime, seekForwardIncrementMs: Long) {

    }

    @Deprecated("Deprecated in Java")
    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {

    }

    override fun onShuffleModeChanged(eventTime: AnalyticsListener.EventTime, shuffleModeEnabled: Boolean) {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onSkipSilenceEnabledChanged(eventTime: AnalyticsListener.EventTime, skipSilenceEnabled: Boolean) {

    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {

    }

    override fun onSurfaceSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int) {

    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {

    }

    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, @Player.TimelineChangeReason reason: Int) {

    }

    override fun onTimelineChanged(timeline: Timeline, @Player.TimelineChangeReason reason: Int) {

    }

    override fun onTrackSelectionParametersChanged(eventTime: AnalyticsListener.EventTime, parameters: TrackSelectionParameters) {

    }

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {

    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {

    }

    override fun onTracksChanged(tracks: Tracks) {

    }

    override fun onUpstreamDiscarded(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
    }

    override fun onVideoCodecError(eventTime: AnalyticsListener.EventTime, videoCodecError: Exception) {

    }

    @Deprecated("Deprecated in Java")
    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializationDurationMs: Long,
    ) {
        // stub method
    }

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        // stub method
    }

    override fun onVideoDecoderReleased(eventTime: AnalyticsListener.EventTime, decoderName: String) {

    }

    override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {

    }

    override fun onVideoEnabled(
        eventTime: AnalyticsListener.EventTime,
        decoderCounters: DecoderCounters,
    ) {

    }

    override fun onVideoFrameProcessingOffset(
        eventTime: AnalyticsListener.EventTime,
        totalProcessingOffsetUs: Long,
        frameCount: Int,
    ) {

    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        // A null codecs string makes getVideoCodec fall back to the base class.
        _videoCodec = format.codecs
    }

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) = Unit

    @Deprecated("Deprecated in Java")
    override fun onVideoSizeChanged(
        eventTime: AnalyticsListener.EventTime,
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float,
    ) {

    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {

    }

    override fun onVolumeChanged(volume: Float) {

    }

    override fun onVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Float) {

    }

    override fun resetPlayhead() {
        // Only the stored position is cleared; the next getPlayhead reads the player again unless
        // an ad is playing.
        lastPosition = 0
    }

    /**
     * Clears the per-view metrics after a stop; lastPosition, currentWindowIndex and the skip
     * flags are left as they are.
     */
    private fun reset() {
        startPlayhead = 0.0
        droppedFrames = -1
        totalBytesAccumulated = 0
        bitrateEstimate = 0
        _videoCodec = null
        _audioCodec = null
    }

    /**
     * Enables skipping the next buffer event after an audio or ad discontinuity change.
     * When [fireRelatedEvent] is true, the event that caused the skip is fired instead.
     */
    fun enableLegacyBufferBehaviour(fireRelatedEvent: Boolean = false) {
        legacyBufferBehaviour = true
        // With false, lastRelevantEvent is not set by the skip helpers, so a skipped buffer fires
        // nothing.
        fireRelatedEventBufferBehaviour = fireRelatedEvent
    }

    /**
     * Fixed adapter version string reported to the base class.
     */
    override fun getAdapterVersion(): String = "7.2.31"
}
