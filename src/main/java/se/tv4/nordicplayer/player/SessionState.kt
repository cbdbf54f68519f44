package se.tv4.nordicplayer.player

/**
 * Whether a player's session is playing or paused, as a cast handover passes it on.
 */
enum class SessionState {
    PLAYING,
    PAUSED,
}
