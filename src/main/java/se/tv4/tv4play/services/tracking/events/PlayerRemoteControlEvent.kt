/*
 * Tracking event for a remote-control key during playback, sent under the name
 * player_remote_control with its fields in a Bundle.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle

import se.tv4.tv4play.services.tracking.util.putIntegerAsLong
import se.tv4.tv4play.services.tracking.util.putTruncatedString

/**
 * A remote-control key pressed (keyState KeyEvent.ACTION_DOWN) or released (ACTION_UP) during a
 * player session.
 */
data class PlayerRemoteControlEvent(
    val playerSessionId: String,
    val playbackQuality: String?,
    val keyCode: Int,
    val keyState: Int,
) : AnyEvent {
    override fun eventName(): String = "player_remote_control"

    override fun toBundle(): Bundle = Bundle().apply {
        putTruncatedString("player_session_id", playerSessionId)
        putTruncatedString("playback_quality", playbackQuality)
        // The key code and key state go through putIntegerAsLong, while the two string fields go
        // through putTruncatedString.
        putIntegerAsLong("key_code", keyCode)
        putIntegerAsLong("key_state", keyState)
    }
}
