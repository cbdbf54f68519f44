/*
 * Maps a custom-URI command and its content id to a navigation action on the TV hub. With a
 * non-empty id, "play", "clips" and "news" start playback of that id and "details" opens its
 * details page; with an empty id, "clips" and "news" select the matching menu item instead.
 * Unknown commands are logged as warnings.
 */
package se.tv4.tv4play.ui.tv.navigation

import android.net.Uri
import fi.welnevik.R
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import timber.log.Timber

class UriCommandHandler(
    val activity: TvHubActivity,
    uri: Uri
) : (String, String) -> Unit {
    override fun invoke(command: String, contentId: String) {
        // An empty contentId switches to the menu-selection commands, so "play" or "details"
        // without an id only log a warning.
        if (contentId.isNotEmpty()) {
            when (command) {
                // The comparison result is not used; the command has no effect.
                "adobe" -> contentId == "assurance"

                "play" -> activity.playerLauncher.launch(activity, contentId, true)
                "clips" -> activity.playerLauncher.launch(activity, contentId, true)
                "news" -> activity.playerLauncher.launch(activity, contentId, true)
                "details" -> CdpLauncher.launch(activity, contentId)
                else -> Timber.w("Unknown custom uri scheme command: %s for contentId: %s", command, contentId)
            }
        } else {
            when (command) {
                "clips" -> activity.menuViewModel.selectMenuItem(activity.getString(R.string.main_menu__clips))
                "news" -> activity.menuViewModel.selectMenuItem(activity.getString(R.string.main_menu__news))
                else -> Timber.w("Unknown custom uri scheme command: %s without contentId", command)
            }
        }
    }
}
