/*
 * Declares the cast state that callers can observe as flows, plus a single action that ends the
 * current session.
 */
package se.tv4.nordicplayer.player.cast

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.video.Video

interface CastProvider {
    val connectionState: StateFlow<CastConnectionState>
    val castDevices: StateFlow<List<CastDevice>>
    val connectedDevice: StateFlow<CastDevice?>
    val shouldShowCastMiniController: Flow<Boolean>
    val castedVideo: StateFlow<Video?>

    /** Ends the cast session, stopping playback on the receiver. */
    fun endSession()
}
