package se.tv4.tv4play.ui.common.player.model

/**
 * What the player screen shows for the content state: the player (full screen or the clip
 * player), an error, a login when a signed-out user has no access, or closes for no access.
 * HIDE_PLAYER and ASK_FOR_REAUTHENTICATION are the TV player's close and re-login requests.
 */
enum class PlayerUiState {
    PLAY_FULLSCREEN,
    PLAY_CLIP,
    ERROR,
    LOGIN,
    NO_ACCESS,
    HIDE_PLAYER,
    ASK_FOR_REAUTHENTICATION,
}
