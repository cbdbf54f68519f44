package se.tv4.tv4play.ui.tv.sports

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.tv.page.TVOverlayTabsViewModel
import kotlin.math.abs

/**
 * Runs the tableau actions the screen does not handle itself. A view that took focus is scrolled
 * to the middle of the list, as long as it sits noticeably off-centre (the scroll itself hides the
 * screen's overlay tabs, through the screen's scroll listener). [onHandled] runs after every action.
 */
class PlayerActionHandler(@Suppress("unused") private val overlayTabsViewModel: TVOverlayTabsViewModel) {

    operator fun invoke(list: RecyclerView, onHandled: () -> Unit, action: SportsTableauAction, view: View?) {
        if (action is ViewFocused && view != null) {
            val listLocation = IntArray(2).also { list.getLocationOnScreen(it) }
            val viewLocation = IntArray(2).also { view.getLocationOnScreen(it) }
            // Distance between the view's centre and the list's centre, e.g. tops 400 and 100,
            // heights 80 and 600: 300 + 40 - 300 = 40.
            val offset = (viewLocation[1] - listLocation[1]) + (view.height / 2) - (list.height / 2)
            if (abs(offset) > CENTER_TOLERANCE) {
                list.smoothScrollBy(0, offset)
            }
        }
        onHandled()
    }

    private companion object {
        const val CENTER_TOLERANCE = 25
    }
}
