/*
 * Maps Cast MediaStatus player-state integers onto this enum; fromInt turns any other integer,
 * including the Cast unknown state, into UNKNOWN.
 */
package se.tv4.cc3.dto.cc3

import com.google.android.gms.cast.MediaStatus

/**
 * The receiver's player state.
 */
enum class PlaybackState {
    UNKNOWN, IDLE, PLAYING, PAUSED, BUFFERING, LOADING;

    companion object {
        fun fromInt(playerState: Int): PlaybackState = when (playerState) {
            MediaStatus.PLAYER_STATE_IDLE -> IDLE
            MediaStatus.PLAYER_STATE_PLAYING -> PLAYING
            MediaStatus.PLAYER_STATE_PAUSED -> PAUSED
            MediaStatus.PLAYER_STATE_BUFFERING -> BUFFERING
            MediaStatus.PLAYER_STATE_LOADING -> LOADING
            else -> UNKNOWN
        }
    }
}
