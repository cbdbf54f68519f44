/*
 * Wraps one PlaybackSessionState, which defaults to a fresh instance so it is never null.
 */
package se.tv4.cc3.dto

data class SessionState(
    var playbackSessionState: PlaybackSessionState = PlaybackSessionState()
)
