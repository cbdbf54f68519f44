/*
 * Converts playback state into the PlaybackStates enum, either by matching a state's string form
 * or by reading the Cast RemoteMediaClient's player state code. Both paths fall back to Unknown
 * for anything unmatched.
 */
package se.tv4.cc3.mappers

import java.util.EnumSet

import se.tv4.cc3.constants.PlaybackStates

import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.media.RemoteMediaClient

class PlaybackStateMapper {
    companion object {
        fun map(
            playbackState: String?,
        ): PlaybackStates {
            // Compares against each listed constant's toString output, so null or any other string
            // falls through to Unknown.
            return when (playbackState) {
                PlaybackStates.Idle.toString() -> PlaybackStates.Idle
                PlaybackStates.Buffering.toString() -> PlaybackStates.Buffering
                PlaybackStates.Buffered.toString() -> PlaybackStates.Buffered
                PlaybackStates.Playing.toString() -> PlaybackStates.Playing
                PlaybackStates.Paused.toString() -> PlaybackStates.Paused
                PlaybackStates.Loading.toString() -> PlaybackStates.Loading
                PlaybackStates.Seeked.toString() -> PlaybackStates.Seeked
                PlaybackStates.Seeking.toString() -> PlaybackStates.Seeking
                else -> PlaybackStates.Unknown
            }
        }

        fun map(
            remoteMediaClient: RemoteMediaClient?,
            currentPlaybackState: PlaybackStates,
        ): PlaybackStates {
            val statesThatTriggerMessage =
                EnumSet.of(
                    PlaybackStates.Buffering,
                    PlaybackStates.Seeking,
                )

            // Buffering and Seeking are returned as they are, whatever the client reports, so a
            // Seeking state is not overwritten by the remote player's state.
            if (statesThatTriggerMessage.contains(currentPlaybackState)) return currentPlaybackState

            // A null client gives a null status, which matches no branch and maps to Unknown.
            val latestStatus: Int? = remoteMediaClient?.playerState
            // Cast player state codes: 1 idle, 2 playing, 3 paused, 4 buffering, 5 loading
            val rcChangedState =
                when (latestStatus) {
                    MediaStatus.PLAYER_STATE_IDLE -> PlaybackStates.Idle
                    MediaStatus.PLAYER_STATE_PLAYING -> PlaybackStates.Playing
                    MediaStatus.PLAYER_STATE_PAUSED -> PlaybackStates.Paused
                    // A remote buffering report keeps the current state rather than switching to
                    // Buffering; for example, a current Playing with remote buffering returns
                    // Playing.
                    MediaStatus.PLAYER_STATE_BUFFERING -> currentPlaybackState
                    MediaStatus.PLAYER_STATE_LOADING -> PlaybackStates.Loading
                    else -> PlaybackStates.Unknown
                }

            return rcChangedState
        }
    }
}
