package se.tv4.tv4play.ui.tv.player

import androidx.compose.ui.focus.FocusRequester
import se.tv4.tv4play.api.storage.InfoToastersStore

/**
 * Mode 0 counts a shown info toaster, any other mode acts on the seek-to-start button's focus requester.
 */
class ToasterOrFocusRequestAction(
    private val target: Any,
    private val mode: Int
) : Function0<Unit> {
    override fun invoke() {
        when (mode) {
            0 -> {
                // target must match the mode: a RecommendedTitlesActivity for mode 0, a
                // FocusRequester otherwise. A mismatch throws ClassCastException.
                val activity = target as RecommendedTitlesActivity
                val store = activity.infoToastersStore as InfoToastersStore
                // Adds one per call, e.g. a stored count of 2 becomes 3.
                store.tvEndscreenRecommendationShowToasterCount = store.tvEndscreenRecommendationShowToasterCount + 1
            }
            else -> {
                val seekToStartButton = target as FocusRequester
                seekToStartButton.requestFocus()
            }
        }
    }
}
