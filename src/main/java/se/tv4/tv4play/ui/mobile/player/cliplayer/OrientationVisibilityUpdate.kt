/*
 * Shows or hides the toolbar and the coordinator layout together, and sets the player view's
 * height to match. The fragment's binding must be non-null whenever this is invoked.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import android.view.View
import android.view.ViewGroup.LayoutParams

internal class OrientationVisibilityUpdate(
    private val fragment: ClipPlayerFragment,
    private val uiVisible: Boolean
) {
    operator fun invoke() {
        fragment.binding!!.toolbar.visibility = if (uiVisible) View.VISIBLE else View.GONE

        fragment.binding!!.coordinatorLayout.visibility =
            if (uiVisible) View.VISIBLE else View.GONE

        // The player takes the whole height when the surrounding UI is hidden
        val frameLayoutParams = fragment.binding!!.composePlayerView.layoutParams
        frameLayoutParams.height = if (uiVisible) 0 else LayoutParams.MATCH_PARENT
    }

}
