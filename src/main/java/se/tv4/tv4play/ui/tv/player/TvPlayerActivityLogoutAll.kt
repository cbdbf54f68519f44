/*
 * Runs the activity's logout-all action, tagged with the fullscreen player path.
 */
package se.tv4.tv4play.ui.tv.player


class TvPlayerActivityLogoutAll(
    private val activity: TvPlayerActivity
) {
    suspend operator fun invoke() {
        activity.logoutAllAction.logoutAll("/player/fullscreen")
    }
}
