package se.tv4.tv4play.ui.common.player

import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.state.PlaybackState

/**
 * What a card shows for its preview player: its normal image (DEFAULT), loading, or the playing
 * video.
 */
enum class CardPlayerState {
    DEFAULT,
    LOADING,
    PLAYING,
}

/**
 * A failed or finished preview falls back to the card image; only a buffering or playing one is
 * shown.
 */
internal fun playerState(state: PlaybackState, error: PlaybackException?): CardPlayerState = when {
    error != null -> CardPlayerState.DEFAULT
    state == PlaybackState.BUFFERING -> CardPlayerState.LOADING
    state == PlaybackState.PLAYING -> CardPlayerState.PLAYING
    else -> CardPlayerState.DEFAULT
}
