/*
 * Calls the fragment's logoutAll action with the clip player's route string and suspends until
 * that call returns.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

internal class PlayerLogoutAll(
    private val fragment: ClipPlayerFragment
) {
    suspend operator fun invoke() {
        fragment.logoutAllAction.logoutAll("/player/clips")
    }
}
