/*
 * Tracks ad breaks during live playback and handles seeks between the START, LIVE and ORIGIN
 * stream variants. A loop started at construction reads the player position once a second. It
 * compares that position with the ad breaks in the stream info and then publishes an AdState,
 * skips a break, or clears the state. The switch methods send PlaybackAction events and ask the
 * player to seek. When a seek to live would pass an ad break that was not yet played, it first
 * plays that break on ORIGIN and keeps the live seek in pendingSeek until the break ends. The loop
 * and the switch methods share currentAdBreak, immuneAdBreakIds and adImmunityStartMs, and all of
 * their coroutines run in the one lifecycle scope.
 */
package se.tv4.nordicplayer.player.live

import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.ads.Ad
import se.tv4.nordicplayer.ads.AdBreak
import se.tv4.nordicplayer.ads.AdPosition
import se.tv4.nordicplayer.ads.AdSource
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.ads.AdType
import se.tv4.nordicplayer.ads.AdsProviderName
import se.tv4.nordicplayer.ads.AdsProviderType
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.SeekPoint
import se.tv4.nordicplayer.service.VideoService
import se.tv4.nordicplayer.state.PlaybackAction
import se.tv4.nordicplayer.util.DestroyableLifecycleWrapper
import se.tv4.nordicplayer.video.LiveStreamInfo
import se.tv4.nordicplayer.video.LiveStreamInfoAdBreak
import se.tv4.nordicplayer.video.LiveStreamVariant
import se.tv4.nordicplayer.video.PlayVideo
import timber.log.Timber

/**
 * initialLiveStream is the fallback variant whenever the player's current video reports no used
 * variant. adImmunityMs may be null, and then the time check in isAdImmunityEnded never returns
 * true while ads are enabled.
 */
class LiveSeekSessionHandler(
    private val initialLiveStream: LiveStreamVariant,
    streamInfoUrl: String,
    liveStreamInfo: LiveStreamInfo,
    videoService: VideoService,
    private val adsEnabled: Boolean,
    private val adImmunityMs: Long?,
    localPlayer: LocalPlayerImpl,
    parentLifecycle: LifecycleRegistry
) {
    companion object

    private val player: LocalPlayerImpl = localPlayer
    /**
     * Every coroutine here is launched in this wrapper's lifecycleScope, so the monitoring loop
     * and the pending-seek loops have no exit of their own other than the break taken once an ad
     * break ends.
     */
    internal val lifecycleWrapper = DestroyableLifecycleWrapper(parentLifecycle)
    private val scope = lifecycleWrapper.lifecycleScope
    /**
     * Shares the wrapper's lifecycle with this handler, and its streamInfo value is what
     * findAdBreakAt, findUpcomingAdBreak and adBreakStartMsEpoch read on each call.
     */
    internal val streamInfoHandler = StreamInfoHandler(
        liveStreamInfo,
        streamInfoUrl,
        videoService,
        adsEnabled,
        lifecycleWrapper.lifecycle
    )
    val streamInfoFlow = streamInfoHandler.streamInfo
    val isLiveFlow = streamInfoHandler.isLive
    val upcomingAdBreaksFlow = streamInfoHandler.upcomingAdBreaks

    private val adState = MutableStateFlow<AdState?>(null)
    val adStateFlow: StateFlow<AdState?> = adState

    /**
     * Non-null while the loop considers playback inside that break. The loop clears it, and so
     * does switchToSeekPoint before it switches.
     */
    private var currentAdBreak: LiveStreamInfoAdBreak? = null
    private var lastSeekPosition = 0L
    /**
     * Holds breaks by their epoch start time rather than stream time. A break in this set is
     * skipped by the loop on ORIGIN and is never offered for replay by findUpcomingAdBreak.
     */
    private val immuneAdBreakIds = mutableSetOf<Long>()
    /**
     * Starts at construction time, so the immunity window counts from session creation before any
     * ad has ended. It is reset each time a break ends.
     */
    private var adImmunityStartMs: Long? = System.currentTimeMillis()

    /**
     * Holds the live seek deferred while an ad break plays on ORIGIN. It is set and cleared only
     * in switchToOriginStreamAt.
     */
    internal val pendingSeek = MutableStateFlow<LiveStreamSeek?>(null)
    val pendingSeekFlow: StateFlow<LiveStreamSeek?> = pendingSeek
    private var pendingSeekMs: Long? = null
    /**
     * Has no replay or buffer, so an emit made while nothing collects seekActions is dropped
     * rather than queued.
     */
    private val seekEvents = MutableSharedFlow<PlaybackAction>()
    val seekActions = seekEvents

    init {
        scope.launch {
            while (true) {
                // The loop does nothing while the player reports no period position. It still
                // sleeps one second before it checks again.
                val streamTime = currentPlayerTime()
                if (streamTime != null) {
                    val adBreak = currentAdBreak
                    if (adBreak == null) {
                        // Checked on every tick while no break is current, so a break is picked up
                        // within about a second of entering it.
                        val upcomingAdBreak = findAdBreakAt(streamTime)
                        if (upcomingAdBreak != null) {
                            Timber.d(
                                "Ad break started at utc: ${System.currentTimeMillis()} stream time: $streamTime ad break: $upcomingAdBreak"
                            )
                        }
                        if (upcomingAdBreak != null && (isAdImmunityEnded() || immuneAdBreakIds.contains(
                                upcomingAdBreak.adStartTimeMsEpoch
                            )) && currentVariant() == LiveStreamVariant.ORIGIN
                        ) {
                            // Ad immunity is active or this break was already played: jump past its end
                            Timber.d("Skip upcoming ad break as ad immunity is engaged")
                            // Clears any stale ad UI before jumping, so nothing shows an ad during
                            // the skip. Skipping applies only on ORIGIN. On other variants the
                            // break becomes current instead.
                            adState.value = null
                            player.setSeekPosition(upcomingAdBreak.adEndTimeMsStream)
                        } else {
                            // Set even when ads are disabled, so the end-of-break bookkeeping
                            // below still runs. upcomingAdBreak may also be null here, which
                            // leaves no current break.
                            currentAdBreak = upcomingAdBreak
                            if (upcomingAdBreak != null && adsEnabled) {
                                // Uses epoch bounds. For example, a start of 1,000,000 and an end
                                // of 1,030,000 give an ad of 30,000 ms.
                                val adDurationMs = upcomingAdBreak.adEndTimeMsEpoch - upcomingAdBreak.adStartTimeMsEpoch
                                // Uses fixed placeholder provider fields (index -1, adCount -1, no
                                // URL) because the ad is built only from stream info. The break's
                                // stream start is passed as the ad's position.
                                adState.value = AdState(
                                    Ad(
                                        adBreak = AdBreak(
                                            adsProviderType = AdsProviderType.SSAI,
                                            adsProviderName = AdsProviderName.INSTREAM,
                                            index = -1,
                                            adCount = -1,
                                            url = null
                                        ),
                                        type = AdType.DEFAULT,
                                        index = 0,
                                        position = AdPosition.MIDROLL,
                                        durationMs = adDurationMs,
                                        customId = "",
                                        source = AdSource.DEFAULT
                                    ),
                                    upcomingAdBreak.adStartTimeMsStream
                                )
                            }
                        }
                    } else {
                        // The end bound is exclusive, matching findAdBreakAt. A break ending at
                        // 150,000 is over once the position reaches 150,000.
                        if (streamTime >= adBreak.adEndTimeMsStream) {
                            // Ad break ended
                            // Add ad immunity (no ad should play during ad immunity window)
                            adImmunityStartMs = System.currentTimeMillis()
                            // Records the break by its epoch start so the skip check above can
                            // recognise it if playback returns into it.
                            immuneAdBreakIds.add(adBreak.adStartTimeMsEpoch)
                            currentAdBreak = null
                            adState.value = null
                            Timber.d("Ad break ended, start ad immunity at: $adImmunityStartMs")
                        } else if (streamTime < adBreak.adStartTimeMsStream) {
                            // A position before the break start means a backward seek. The break
                            // is dropped without immunity, so it is detected again if playback
                            // re-enters it.
                            Timber.d("We're no longer in the ad break")
                            // We've seeked away from the ad break
                            currentAdBreak = null
                            adState.value = null
                        }
                    }
                }
                delay(1_000L)
            }
        }
    }

    /**
     * Emits nothing when the current video has no asset id or session id. The emit runs in its own
     * coroutine, so the caller never waits for a collector.
     */
    fun emitSeek(position: Long) {
        val assetId = player.currentVideo.value?.videoPlayback?.video?.assetId
        val sessionId = player.currentVideo.value?.videoPlayback?.sessionId

        if (assetId != null && sessionId != null) {
            scope.launch {
                seekEvents.emit(
                    PlaybackAction.LIVE_STREAM_SEEK(
                        assetId,
                        position,
                        sessionId
                    )
                )
            }
        }
    }

    /**
     * Uses a half-open range, start inclusive and end exclusive. For a break of 120,000 to
     * 150,000, position 120,000 matches and 150,000 does not. It returns the first match in list
     * order, or null if there is no stream info or no breaks.
     */
    internal fun findAdBreakAt(position: Long): LiveStreamInfoAdBreak? {
        val streamInfo = streamInfoFlow.value ?: return null

        val adBreakAtPosition = streamInfo.adBreaks?.firstOrNull { playerTime ->
            position < playerTime.adEndTimeMsStream && playerTime.adStartTimeMsStream <= position
        }

        return adBreakAtPosition
    }

    private fun currentVariant(): LiveStreamVariant {
        val playVideo = player.currentVideo.value
        val usedVariant =
            playVideo?.playbackOptions?.usedLiveStreamVariant ?: initialLiveStream
        return usedVariant
    }

    /**
     * Returns the position within the current period, which is the stream time the ad break bounds
     * are compared against.
     */
    internal fun currentPlayerTime(): Long? {
        return player.currentPeriodPosition
    }

    /**
     * Searches the list from its end, so it returns the last listed break that is not immune. That
     * break must start strictly after streamTimeMs and before limitMs. For example, at stream time
     * 100,000 with a limit of 602,000, a break starting at 100,000 is excluded and one starting at
     * 300,000 qualifies.
     */
    internal fun findUpcomingAdBreak(streamTimeMs: Long, limitMs: Long): LiveStreamInfoAdBreak? {
        return streamInfoFlow.value?.adBreaks?.reversed()?.firstOrNull {
            !immuneAdBreakIds.contains(it.adStartTimeMsEpoch) &&
                    streamTimeMs + 1 <= it.adStartTimeMsStream && it.adStartTimeMsStream < limitMs
        }.takeIf {
            !isAdImmunityEnded()
        }
    }

    fun switchToSeekPoint(seekPoint: SeekPoint) {
        // ORIGIN maps to null, so a request from ORIGIN always goes on to switch.
        val currentSeekPoint = when (currentVariant()) {
            LiveStreamVariant.START -> SeekPoint.START
            LiveStreamVariant.LIVE -> SeekPoint.LIVE
            else -> null
        }
        if (currentSeekPoint == seekPoint) {
            // Already on the stream for the requested seek point
            return
        }

        // Clears the ad state before any switch so the ad UI does not outlive the stream it
        // belonged to.
        currentAdBreak = null
        adState.value = null

        val offset =
            streamInfoFlow.value?.let {
                // Adds the time since the last stream info update to the live edge minus the
                // start. For example, 10,000,000 − 9,400,000 + 2,000 gives 602,000, which is used
                // as the stream-time limit for the replay search.
                it.liveEdgeTimeMsEpoch - it.startTimeMsEpoch + (System.currentTimeMillis() - streamInfoHandler.lastUpdateMillis)
            }

        val currentTimeMs = currentPlayerTime()

        val streamToSwitchTo = when (seekPoint) {
            SeekPoint.START -> LiveStreamVariant.START
            SeekPoint.LIVE -> LiveStreamVariant.LIVE
        }

        // Only a switch to LIVE looks for a skipped break, and only when both the offset and the
        // player time are known.
        val adBreakToReplay = if (seekPoint == SeekPoint.LIVE && offset != null && currentTimeMs != null) {
            findUpcomingAdBreak(currentTimeMs, offset)
        } else {
            null
        }

        if (adBreakToReplay != null) {
            // Play the skipped ad break on the origin stream before going live
            switchToOriginStreamAt(
                adBreakToReplay.adStartTimeMsStream,
                LiveStreamSeek(LiveStreamVariant.LIVE, null),
                adBreakToReplay.adStartTimeMsStream,
                adBreakToReplay.adEndTimeMsStream
            )
        } else {
            Timber.d("switchToSeekPointStream: $seekPoint")
            val assetId =
                player.currentVideo.value?.videoPlayback?.video?.assetId
            val sessionId =
                player.currentVideo.value?.videoPlayback?.sessionId

            if (assetId != null && sessionId != null) {
                val seekAction = when (seekPoint) {
                    SeekPoint.START -> PlaybackAction.SEEK_TO_START(
                        assetId,
                        sessionId
                    )

                    // Falls back to position 0 when the player reports no current position.
                    SeekPoint.LIVE ->
                        PlaybackAction.SEEK_TO_LIVE(
                            assetId,
                            player.currentPosition.value ?: 0L,
                            sessionId
                        )
                }
                scope.launch {
                    seekEvents.emit(
                        seekAction
                    )
                }
            }
            // Runs even when the action could not be emitted because ids were missing, so the
            // player still switches variant.
            scope.launch { player.seekLiveStream(LiveStreamSeek(streamToSwitchTo, null)) }
        }
    }

    /**
     * Returns true when ads are disabled. It returns false when no window length or start is set.
     * Otherwise it returns true while fewer than adImmunityMs have passed since adImmunityStartMs.
     * For example, with 60,000 ms configured, 59,999 ms after the start gives true and 60,000 ms
     * gives false.
     */
    private fun isAdImmunityEnded(): Boolean {
        if (!adsEnabled) {
            return true
        }

        if (adImmunityMs == null || adImmunityStartMs == null) {
            return false
        }

        return System.currentTimeMillis() - adImmunityStartMs!! < adImmunityMs
    }

    /**
     * Maps a stream start back to the epoch start used as the immunity key. It returns null when
     * no break starts exactly at that stream time.
     */
    private fun adBreakStartMsEpoch(startMsStream: Long): Long? =
        streamInfoFlow.value?.adBreaks?.firstOrNull { it.adStartTimeMsStream == startMsStream }?.adStartTimeMsEpoch

    internal fun switchToOriginStreamAt(
        position: Long,
        seek: LiveStreamSeek?,
        ongoingAdBreakStartMsStream: Long?,
        ongoingAdBreakEndMsStream: Long?
    ) {
        Timber.d("switchToOriginStreamAt: ${position}")
        val currentVariant = currentVariant()
        // On ORIGIN the position is set directly. On any other variant the player is first
        // switched to ORIGIN at that position.
        if (currentVariant == LiveStreamVariant.ORIGIN) {
            // We can play the origin stream seek point on ORIGIN stream right now
            player.setSeekPosition(position)
            // A deferred seek is kept only when the seek and both break bounds are given.
            // Otherwise the call is a plain position change.
            if (seek != null && ongoingAdBreakEndMsStream != null && ongoingAdBreakStartMsStream != null) {
                pendingSeek.value = seek
                // Wait until the ad break has played out (or 15 minutes passed), then do the pending seek
                scope.launch {
                    // Records the starting stream time for the 15-minute cap. If the player
                    // reports no time yet, the first non-null reading becomes the start.
                    var startTime: Long? = currentPlayerTime()
                    delay(1000L)
                    while (true) {
                        val currentStreamTimeMs = currentPlayerTime()
                        if (currentStreamTimeMs != null) {
                            val start = startTime ?: currentStreamTimeMs
                            startTime = start

                            // The end is compared inclusively, so reaching exactly the break end
                            // releases the seek.
                            val hitAdBreakEnd = currentStreamTimeMs >= ongoingAdBreakEndMsStream
                            // Caps the wait at 900,000 ms of stream time measured from the first
                            // reading. For example, a start of 50,000 releases once the time
                            // passes 950,000.
                            val maxLength = (currentStreamTimeMs - start) > 1_000 * 60 * 15

                            if (hitAdBreakEnd || maxLength) {
                                Timber.d(
                                    "Ad break end, currentStreamTimeMs: $currentStreamTimeMs ongoingAdBreakEndMsStream: $ongoingAdBreakEndMsStream hit ad break end: $hitAdBreakEnd max length hit: $maxLength"
                                )
                                // Clears the pending seek and marks the break immune before
                                // seeking, so the monitoring loop skips it if playback lands back
                                // inside it.
                                pendingSeek.value = null
                                // Add ad immunity (no ad should play during ad immunity window)
                                adBreakStartMsEpoch(ongoingAdBreakStartMsStream)?.let { immuneAdBreakIds.add(it) }
                                adImmunityStartMs = System.currentTimeMillis()
                                player.seekLiveStream(seek)
                                break
                            }
                        }

                        delay(1000L)
                    }
                }
            }
        } else {
            // The switch to ORIGIN is awaited before the pending seek is stored, so the wait below
            // starts only after that seek call returns.
            scope.launch {
                player.seekLiveStream(
                    LiveStreamSeek(
                        LiveStreamVariant.ORIGIN,
                        position
                    )
                )
                if (seek != null && ongoingAdBreakEndMsStream != null && ongoingAdBreakStartMsStream != null) {
                    pendingSeek.value = seek
                    // Wait until the ad break has played out (or 15 minutes passed), then do the pending seek
                    scope.launch {
                        // The same one-second polling as the ORIGIN branch above. Its first
                        // reading is taken after the variant switch.
                        var startTime: Long? = currentPlayerTime()
                        delay(1000L)
                        while (true) {
                            val currentStreamTimeMs = currentPlayerTime()
                            if (currentStreamTimeMs != null) {
                                val start = startTime ?: currentStreamTimeMs
                                startTime = start

                                val hitAdBreakEnd = currentStreamTimeMs >= ongoingAdBreakEndMsStream

                                // The same 900,000 ms stream-time cap as in the ORIGIN branch.
                                val maxLength = (currentStreamTimeMs - start) > 1_000 * 60 * 15

                                if (hitAdBreakEnd || maxLength) {
                                    Timber.d(
                                        "Ad break end, currentStreamTimeMs: $currentStreamTimeMs ongoingAdBreakEndMsStream: $ongoingAdBreakEndMsStream hit ad break end: $hitAdBreakEnd max length hit: $maxLength"
                                    )
                                    pendingSeek.value = null
                                    // Add ad immunity (no ad should play during ad immunity window)
                                    adBreakStartMsEpoch(ongoingAdBreakStartMsStream)?.let { immuneAdBreakIds.add(it) }
                                    adImmunityStartMs = System.currentTimeMillis()
                                    // Performs the deferred seek, normally to LIVE, and the break
                                    // below ends this loop.
                                    player.seekLiveStream(seek)
                                    break
                                }
                            }

                            delay(1000L)
                        }
                    }
                }
            }
        }
    }
}
