/*
 * Contract for reporting ad events, non-fatal and fatal playback errors and pause-ad visibility to
 * analytics, and for releasing the underlying adapters.
 */
package se.tv4.nordicplayer.analytics.youbora

import se.tv4.nordicplayer.ads.PauseAd
import se.tv4.nordicplayer.ads.ima.RawAdEvent
import se.tv4.nordicplayer.state.PlaybackException

interface YouboraAdapter {
    fun reportAdEvent(rawAdEvent: RawAdEvent)
    fun reportError(playbackException: PlaybackException)
    fun reportFatalError(playbackException: PlaybackException)
    fun updatePauseAdState(pauseAd: PauseAd?)
    fun destroy()
}
