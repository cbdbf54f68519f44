package se.tv4.tv4play.ui.common.player.trailer

/** Where a trailer's playback stands, as [TrailerPlayer.playerState] reports it. */
enum class TrailerPlayerState {
    IDLE,
    LOADING,
    PLAYING,
    ENDED
}
