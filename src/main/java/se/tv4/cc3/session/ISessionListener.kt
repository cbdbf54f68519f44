/*
 * Callbacks for one cast session. Every method is abstract, so a listener must handle all
 * playback, progress, track, metadata, ad and connection events. Audio and subtitle tracks arrive
 * as separate MediaTrack lists, and live and on-demand progress go to separate callbacks.
 */
package se.tv4.cc3.session

import se.tv4.cc3.CastError
import se.tv4.cc3.dto.cc3.CastAssetMetadata
import se.tv4.cc3.dto.cc3.LiveVideoProgress
import se.tv4.cc3.dto.cc3.MediaTrack
import se.tv4.cc3.dto.cc3.PlaybackModeChanged
import se.tv4.cc3.dto.cc3.PlaybackState
import se.tv4.cc3.dto.cc3.VideoProgress

/**
 * Listens to a cast [Session]: the receiver's playback state, progress, tracks, ads and errors.
 */
interface ISessionListener {
    fun onLiveProgressUpdated(event: LiveVideoProgress)
    fun onProgressUpdated(event: VideoProgress)
    fun onPlaybackStateChanged(event: PlaybackState)
    fun onCastError(castError: CastError)
    fun onPlaybackModeChanged(event: PlaybackModeChanged)
    fun onAudioTracksUpdated(event: List<MediaTrack>)
    fun onSubtitlesUpdated(event: List<MediaTrack>)
    fun onAssetIdUpdated(event: String)
    fun onCastMetadataUpdated(event: CastAssetMetadata)
    fun onAdvertisementStarted()
    fun onAdvertisementBreakStarted()
    fun onAdvertisementEnded()
    fun onChromecastStateUpdated(connected: Boolean)
}
