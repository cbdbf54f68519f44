/*
 * Mirrors a cast session into state flows that other code can collect. Each ISessionListener
 * callback writes its event into one MutableStateFlow, and a read-only StateFlow view of each is
 * exposed next to it. Progress events are kept only while the stored playback state is PLAYING, so
 * the order of state and progress callbacks decides whether a position is shown. Ad callbacks
 * build an AdState from two counters that persist across breaks. endSession clears only some flows
 * and marks the session ended; audio tracks, subtitles, asset id, playback mode, progress and the
 * ad counters keep their last values.
 */
package se.tv4.nordicplayer.player.cast

import com.google.android.gms.cast.MediaInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.cc3.CastError
import se.tv4.cc3.dto.cc3.CastAssetMetadata
import se.tv4.cc3.dto.cc3.LiveVideoProgress
import se.tv4.cc3.dto.cc3.MediaTrack as Track
import se.tv4.cc3.dto.cc3.PlaybackModeChanged
import se.tv4.cc3.dto.cc3.PlaybackState
import se.tv4.cc3.dto.cc3.VideoProgress
import se.tv4.cc3.session.ISessionListener
import se.tv4.nordicplayer.ads.Ad
import se.tv4.nordicplayer.ads.AdBreak
import se.tv4.nordicplayer.ads.AdPosition
import se.tv4.nordicplayer.ads.AdSource
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.ads.AdType
import se.tv4.nordicplayer.ads.AdsProviderName
import se.tv4.nordicplayer.ads.AdsProviderType
import se.tv4.nordicplayer.state.PlaybackException
import timber.log.Timber

class CastSessionListener : ISessionListener {

    private val playbackState = MutableStateFlow(PlaybackState.IDLE)
    val playbackStateFlow: StateFlow<PlaybackState> = playbackState

    private val isPlayerReady = MutableStateFlow(false)
    val isPlayerReadyFlow: StateFlow<Boolean> = isPlayerReady

    /**
     * Internal, so code in the same module can set or clear the error directly, while outside
     * callers only read playbackErrorFlow.
     */
    internal val playbackError = MutableStateFlow<PlaybackException?>(null)
    val playbackErrorFlow: StateFlow<PlaybackException?> = playbackError

    private val isSessionEnded = MutableStateFlow(false)
    val isSessionEndedFlow: StateFlow<Boolean> = isSessionEnded

    private val currentSource = MutableStateFlow<MediaInfo?>(null)
    val currentSourceFlow: StateFlow<MediaInfo?> = currentSource

    internal val adState = MutableStateFlow<AdState?>(null)
    val adStateFlow: StateFlow<AdState?> = adState

    private var isChromecastConnected = true

    private val streamError = MutableStateFlow<Track?>(null)
    val streamErrorFlow: StateFlow<Track?> = streamError

    private val currentTrack = MutableStateFlow<Track?>(null)
    val currentTrackFlow: StateFlow<Track?> = currentTrack

    private val subtitles = MutableStateFlow<List<Track>>(emptyList())
    val subtitlesFlow: StateFlow<List<Track>> = subtitles

    internal val playbackMode = MutableStateFlow<PlaybackModeChanged?>(null)
    val playbackModeFlow: StateFlow<PlaybackModeChanged?> = playbackMode

    private val audioTracks = MutableStateFlow<List<Track>>(emptyList())
    val audioTracksFlow: StateFlow<List<Track>> = audioTracks

    /**
     * Starts empty, and onAssetIdUpdated ignores blank ids, so the last non-blank id stays even
     * after endSession.
     */
    private val assetId = MutableStateFlow("")
    val assetIdFlow : StateFlow<String> = assetId

    private val castMetadata = MutableStateFlow<CastAssetMetadata?>(null)
    val castMetadataFlow: StateFlow<CastAssetMetadata?> = castMetadata

    /**
     * Starts at zero position and zero duration, and holds the last accepted update while playback
     * is not PLAYING.
     */
    internal val progress = MutableStateFlow(VideoProgress(0, 0))
    val progressFlow : StateFlow<VideoProgress> = progress

    /**
     * The break index given to each AdBreak; it is never reset, so it keeps counting across
     * sessions of this listener.
     */
    private var adBreakCounter = 0
    private var adIndex = 0

    override fun onLiveProgressUpdated(event: LiveVideoProgress) {
        Timber.d("Live progress updated to (${isPlaying()}) $event")
        // Live events are turned into a VideoProgress flagged as live, with the moving-window flag
        // copied from the seekable range; in any other state the event is dropped and the last
        // position stays.
        if (isPlaying()) {
            progress.value = VideoProgress(
                    progressMs = event.currentTimeMs,
                    durationMs = event.durationMs,
                    isLiveVideo = true,
                    isMovingWindow = event.liveSeekableRange.isMovingWindow)
        }
    }

    override fun onProgressUpdated(event: VideoProgress) {
        Timber.d("Progress updated to (${isPlaying()}) $event")
        if (isPlaying()) {
            progress.value = event
        }
    }

    override fun onPlaybackStateChanged(event: PlaybackState) {
        playbackState.value = event
    }

    override fun onCastError(castError: CastError) {
        // Every cast error maps to the same code "C1001", using the CastError's text as the
        // message and null as the second argument.
        playbackError.value = PlaybackException("$castError", null, "C1001")
    }

    override fun onPlaybackModeChanged(event: PlaybackModeChanged) {
        playbackMode.value = event
    }

    override fun onAudioTracksUpdated(event: List<Track>) {
        audioTracks.value = event
    }

    override fun onAssetIdUpdated(event: String) {
        // Blank ids, such as only spaces, are skipped so they never overwrite a known id.
        if (event.isNotBlank()) {
            assetId.value = event
        }
    }

    override fun onCastMetadataUpdated(event: CastAssetMetadata) {
        Timber.d("New cast asset metadata $event")
        castMetadata.value = event
    }

    override fun onSubtitlesUpdated(event: List<Track>) {
        subtitles.value = event
    }

    /**
     * adBreakCounter advances at each break start that follows an ad, while adIndex restarts at each
     * break start. Two breaks of two ads each give break indexes 0,0,1,1 and ad indexes 0,1,0,1. Every cast ad is reported
     * as a midroll.
     */
    override fun onAdvertisementStarted() {
        adState.value = AdState(
            ad = Ad(
                adBreak = AdBreak(
                    adsProviderType = AdsProviderType.CAST,
                    adsProviderName = AdsProviderName.CAST,
                    index = adBreakCounter,
                    0,
                    null
                ),
                type = AdType.DEFAULT,
                index = adIndex++,
                position = AdPosition.MIDROLL,
                0L,
                "",
                source = AdSource.DEFAULT
            ),
            0L
        )
    }

    override fun onAdvertisementBreakStarted() {
        // An empty break does not advance the counter: if no ad started since the last break
        // start, adIndex is still 0 and the next break reuses the same index.
        if (adIndex > 0) adBreakCounter++
        adIndex = 0
    }

    override fun onAdvertisementEnded() {
        // Only the ad state is cleared; both counters stay, so the next ad in the same break gets
        // the next index.
        adState.value = null
    }

    override fun onChromecastStateUpdated(connected: Boolean) {
        isChromecastConnected = connected
    }

    fun endSession() {
        Timber.d("endSession")
        // Set to UNKNOWN, not IDLE, so isPlaying is false and later progress events are ignored
        // until PLAYING arrives again.
        playbackState.value = PlaybackState.UNKNOWN
        playbackError.value = null
        isSessionEnded.value = true
        currentSource.value = null
        adState.value = null
        streamError.value = null
        currentTrack.value = null
        castMetadata.value = null
        isChromecastConnected = true
    }

    fun isPlaying(): Boolean {
        // Only PLAYING counts, so any other state makes both progress callbacks drop their events.
        return playbackState.value == PlaybackState.PLAYING
    }
}
