/*
 * Chooses a focus target when a key moves focus from a survey option item. Only the last item
 * overrides focus, and every other case returns null.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.view.View
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOption

class SurveyOptionKeyFocusFunction(
    private val fragment: SurveyOptionListFragment,
    private val option: SurveyPollOption?,
) : Function5<View?, Int, View?, Boolean, Boolean, View?> {
    override fun invoke(view: View?, keyCode: Int, item: View?, isFirst: Boolean, isLast: Boolean): View? {
        if (isLast) {
            // FOCUS_LEFT moves to the close vote button. requireView throws if the fragment has no
            // view.
            if (keyCode == View.FOCUS_LEFT) {
                // Focus on close voting button
                return fragment.requireView().findViewById<View>(R.id.close_vote_button)
            } else if (keyCode == View.FOCUS_RIGHT || (keyCode == View.FOCUS_DOWN && option == null)) {
                // Returning the item's own view keeps focus in place. Down is blocked only when
                // option is null.
                return view
            }
        }
        return null
    }
}
