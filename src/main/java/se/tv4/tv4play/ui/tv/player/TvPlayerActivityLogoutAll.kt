package se.tv4.tv4play.ui.tv.player

import se.tv4.tv4play.services.account.LogoutAllAction

class TvPlayerActivityLogoutAll(
    private val activity: TvPlayerActivity
) {
    suspend operator fun invoke() {
        // The cast throws ClassCastException if the store is not a LogoutAllAction.
        val context = activity.settingsStore.value as LogoutAllAction

        context.logoutAll("/player/fullscreen")
    }
}
