package se.tv4.tv4play.services.state

/** State shared across screens about the player; a started playback stamps a new snapshot. */
interface GlobalStateService {
    val playerUiState: GlobalPlayerUiState

    fun refreshState()

    fun onPlaybackStarted() {
        refreshState()
    }
}
