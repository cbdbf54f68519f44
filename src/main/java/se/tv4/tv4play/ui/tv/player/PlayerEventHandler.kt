/*
 * Handles values sent from the player to the activity, with kind setting what the argument means.
 * Kind 0 takes a chosen Episode and starts its playback. Any other kind takes a PlayerUiState:
 * HIDE_PLAYER closes the activity, and ASK_FOR_REAUTHENTICATION shows a login dialog. Every other
 * state, null included, is ignored.
 */
package se.tv4.tv4play.ui.tv.player

import android.content.DialogInterface
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.player.model.PlayerUiState
import se.tv4.tv4play.ui.tv.login.HubLoginActivity
import timber.log.Timber

class PlayerEventHandler(
    val activity: TvPlayerActivity,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val episode = p1 as Episode
                activity.playerViewModel.startPlayback(episode.id)
            }
            else -> {
                val videoUiState = p1 as PlayerUiState?
                Timber.d("uiState: $videoUiState")
                when (videoUiState) {
                    PlayerUiState.HIDE_PLAYER -> {
                        // The result is set before finish so the caller receives code 1.
                        activity.setResult(1)
                        activity.finish()
                    }
                    PlayerUiState.ASK_FOR_REAUTHENTICATION -> {
                        val dialog = HubLoginActivity.createLoginDialog(
                            activity,
                            TvPlayerDialogAction(activity, 8),
                            TvPlayerDialogAction(activity, 9),
                        )
                        dialog.show()
                        // Must run after show, since the dialog's buttons exist only then; focus
                        // starts on the negative button.
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus()
                    }
                    else -> {}
                }
            }
        }
    }
}
