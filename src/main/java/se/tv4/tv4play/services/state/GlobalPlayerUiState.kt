package se.tv4.tv4play.services.state

/** A snapshot of the player's global state, stamped with the time it was taken (0 before any playback). */
data class GlobalPlayerUiState(
    val currentTimeMillis: Long,
) {
    companion object {
        val Initial = GlobalPlayerUiState(currentTimeMillis = 0L)
    }
}
