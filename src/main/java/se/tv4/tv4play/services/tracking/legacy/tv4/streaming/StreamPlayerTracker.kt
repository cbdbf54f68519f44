/*
 * Turns a player's session, playback-state, ad-state and action flows into calls on StreamTracker.
 * initialize must run first: it stores the player and launches four collectors in the given
 * lifecycle scope. setUp configures the tracker for each video and resets the per-video state,
 * namely currentVideoId and streamState. The playback-state and ad collectors share streamState,
 * so trackStreamStart is called from the first PLAYING state or at the end of a preroll break.
 * While isRemote is true, start and ad tracking are skipped, but session init and seek actions are
 * still reported.
 */
package se.tv4.tv4play.services.tracking.legacy.tv4.streaming

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.ads.AdType
import se.tv4.nordicplayer.ads.AdPosition
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.PlaybackAction
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.util.currentAndPrevious
import se.tv4.tv4play.services.tracking.events.StreamEvent
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import timber.log.Timber

class StreamPlayerTracker(private val streamTracker: StreamTracker) {

    private var player: Player? = null

    private var currentVideoId: String = ""

    fun initialize(player: Player, coroutineScope: LifecycleCoroutineScope) {
        this.player = player

        coroutineScope.launch {
            // Maps each playVideo value to its session ID, and distinctUntilChanged stops a
            // repeated ID from triggering trackStreamStartInit again; null or empty IDs are
            // ignored.
            this@StreamPlayerTracker.player?.playVideo
                ?.map { it?.videoPlayback?.sessionId }
                ?.distinctUntilChanged()
                ?.collectLatest { sessionId ->
                    if (!sessionId.isNullOrEmpty()) {
                        Timber.d(
                            "PlayVideo, isCasting: ${this@StreamPlayerTracker.player?.isRemote}, SessionId: $sessionId",
                        )
                        streamTracker.trackStreamStartInit(
                            sessionId,
                        )
                        Timber.d(
                            "trackStreamStartInit, isCasting: ${this@StreamPlayerTracker.player?.isRemote}",
                        )
                    }
                }
        }

        coroutineScope.launch {
            this@StreamPlayerTracker.player?.playbackState?.collectLatest { playbackState ->
                trackPlaybackStart(playbackState)
            }
        }

        coroutineScope.launch {
            // Pairs each adState value with the one before it (previous first). Nothing is tracked
            // before setUp has set a video ID, or while isRemote is true.
            this@StreamPlayerTracker.player?.adState?.currentAndPrevious()?.collectLatest { (previousAd, currentAd) ->
                if (currentVideoId.isNotEmpty() && this@StreamPlayerTracker.player?.isRemote != true) {
                    // The ad state has gone from an ad to null, meaning the previous ad has just
                    // ended.
                    if (currentAd == null && previousAd != null) {
                        val lastAd = previousAd.ad
                        // The ad break is over once its last ad has finished
                        if (lastAd.index == lastAd.adBreak.adCount - 1) {
                            // A preroll break ending marks the stream start and a midroll break
                            // ending marks a resume. Setting START_PLAYING afterwards stops
                            // trackPlaybackStart from reporting the start a second time.
                            when (streamState) {
                                StreamState.PREROLL_AD_BREAK -> streamTracker.trackStreamStart()
                                StreamState.MIDROLL_AD_BREAK -> streamTracker.triggerStreamResume()
                                else -> Unit
                            }
                            streamState = StreamState.START_PLAYING
                        }
                    } else if (currentAd != null) {
                        val ad = currentAd.ad
                        // A new adState value carrying the same ad as before is still the same ad,
                        // so trackAdStart fires once per ad.
                        if (ad != previousAd?.ad) {
                            // Any position other than MIDROLL counts as preroll. Leaving INIT here
                            // keeps a PLAYING state during the preroll ad from calling
                            // trackStreamStart too early.
                            streamState = if (ad.position == AdPosition.MIDROLL) {
                                StreamState.MIDROLL_AD_BREAK
                            } else {
                                StreamState.PREROLL_AD_BREAK
                            }

                            val adType = when (ad.type) {
                                AdType.BUMPER -> StreamEvent.AdType.BUMPER
                                AdType.SPONSOR -> StreamEvent.AdType.SPONSOR
                                else -> StreamEvent.AdType.AD
                            }
                            streamTracker.trackAdStart(adType, StreamEvent.StreamAdData(ad.customId))
                            Timber.d("trackAdStart")
                        }
                    }
                }
            }
        }

        coroutineScope.launch {
            this@StreamPlayerTracker.player?.events?.collectLatest { event ->
                if (event is PlaybackAction.SEEK_TO_START) {
                    // Seek-to-start always reports position 0, while the other two actions pass on
                    // the event's positionMs.
                    streamTracker.triggerStreamSeekToStart(StreamEvent.StreamLiveSeekData(0L))
                } else if (event is PlaybackAction.SEEK_TO_LIVE) {
                    streamTracker.triggerStreamSeekToLive(StreamEvent.StreamLiveSeekData(event.positionMs))
                } else if (event is PlaybackAction.LIVE_STREAM_SEEK) {
                    streamTracker.triggerLiveStreamSeek(StreamEvent.StreamLiveSeekData(event.positionMs))
                }
            }
        }
    }

    private suspend fun trackPlaybackStart(playbackState: PlaybackState) {
        Timber.d("PlaybackState: $playbackState")
        // No start is reported while casting, and streamState stays unchanged.
        if (player?.isRemote == true) return
        // The start is reported only from INIT, so a later PLAYING, for example after a pause or
        // once an ad break has set START_PLAYING, is not reported again.
        if (playbackState == PlaybackState.PLAYING && streamState == StreamState.INIT) {
            streamTracker.trackStreamStart()
            Timber.d("trackStreamStart")
            streamState = StreamState.START_PLAYING
        }
    }

    /**
     * Shared by trackPlaybackStart and the ad collector, and returned to INIT by setUp for each
     * new video.
     */
    private var streamState = StreamState.INIT

    fun setUp(
        videoId: String,
        title: String,
        pageName: String,
        autoPlayType: AutoPlayType,
    ) {
        // A non-empty ID is what lets the ad collector start tracking.
        currentVideoId = videoId
        streamTracker.setUpStreamTracker(
            videoId,
            title,
            pageName,
            autoPlayType.toTrackingType(),
        )
        // Resetting to INIT lets the next first PLAYING, or the next preroll end, report a fresh
        // stream start.
        streamState = StreamState.INIT
        Timber.d("setUp, isCasting: ${player?.isRemote}")
    }

    /**
     * Only LIVE_PANEL and SEQUENCE have their own tracking types; every other value maps to NONE.
     */
    private fun AutoPlayType.toTrackingType(): StreamEvent.AutoPlayType {
        return when (this) {
            AutoPlayType.LIVE_PANEL -> StreamEvent.AutoPlayType.EPG_AUTO
            AutoPlayType.SEQUENCE -> StreamEvent.AutoPlayType.SEQUENCE
            else -> StreamEvent.AutoPlayType.NONE
        }
    }

    enum class StreamState {
        INIT,
        START_PLAYING,
        PREROLL_AD_BREAK,
        MIDROLL_AD_BREAK,
    }
}
