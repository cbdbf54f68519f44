/*
 * Calls logoutAll on the fragment's delegated logout action, passing the fullscreen player path.
 */
package se.tv4.tv4play.ui.mobile.player

import se.tv4.tv4play.services.account.LogoutAllAction

internal suspend fun FullScreenPlayerFragment.PlayerLogoutCoroutine() {
    val logoutAllAction: LogoutAllAction by this.logoutAllAction
    logoutAllAction.logoutAll("/player/fullscreen")
}
