/*
 * Maps a mode number to one action on the player activity and returns that action's result. Modes
 * 0 and 1 dismiss any open dialog, clear the activity's dialog reference and finish the activity.
 * Mode 2 returns getTcString for the activity. Modes 7 and 8 start the hub login activity. Modes 3
 * to 6 and any unlisted mode only finish the activity.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.appcompat.app.AppCompatDialog
import se.tv4.tv4play.domain.gdpr.getTcString
import se.tv4.tv4play.ui.tv.login.HubLoginActivity

class TvPlayerDialogAction(
    private val activity: TvPlayerActivity,
    private val mode: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (mode) {
            0 -> {
                val dialog: AppCompatDialog? = activity.dialog
                if (dialog != null) {
                    dialog.dismiss()
                }

                // The reference is cleared even when no dialog was open, so a repeated call finds
                // null and skips dismiss.
                activity.dialog = null
                activity.finish()
            }
            1 -> {
                val dialog: AppCompatDialog? = activity.dialog
                if (dialog != null) {
                    dialog.dismiss()
                }

                activity.dialog = null
                activity.finish()
            }
            2 -> {
                // Only this branch yields a value of its own; the others yield Unit.
                getTcString(activity)
            }
            3 -> {
                activity.finish()
            }
            4 -> {
                activity.finish()
            }
            5 -> {
                activity.finish()
            }
            6 -> {
                activity.finish()
            }
            7 -> {
                activity.startActivity(HubLoginActivity.createLoginIntent(activity))
            }
            8 -> {
                activity.startActivity(HubLoginActivity.createLoginIntent(activity))
            }
            else -> {
                activity.finish()
            }
        }
    }
}
