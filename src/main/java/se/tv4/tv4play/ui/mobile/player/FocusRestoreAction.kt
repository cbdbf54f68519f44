package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.tv.ButtonsCaptureFocus
import se.tv4.nordicplayer.ui.tv.ButtonsFocus

/**
 * Moves focus back to the button recorded in captureFocus, falling back through the other
 * requesters in a fixed order.
 */
class FocusRestoreAction(
    val captureFocus: ButtonsCaptureFocus?,
    val playRequester: FocusRequester?,
    val detailsRequester: FocusRequester?,
    val trailerRequester: FocusRequester?,
    val fallbackRequester: FocusRequester?,
    val secondaryRequester: FocusRequester?,
    val hideControls: () -> Unit,
    val focusRequestedIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // The index is published before focus moves. It becomes null when nothing was captured.
        this.focusRequestedIndex.value = this.captureFocus?.id
        // Pick the first available requester for the captured button; hide the controls if none exists.
        val targetRequester = when (this.captureFocus?.focus) {
            // A null captureFocus, or any focus kind other than LEFT_BUTTON and RIGHT_BUTTON, takes the
            // else branch, which prefers details.
            ButtonsFocus.RIGHT_BUTTON ->
                this.secondaryRequester ?: this.trailerRequester ?: this.detailsRequester ?: this.fallbackRequester
            ButtonsFocus.LEFT_BUTTON ->
                this.playRequester ?: this.detailsRequester ?: this.trailerRequester ?: this.fallbackRequester
            else ->
                this.detailsRequester ?: this.trailerRequester ?: this.playRequester ?: this.fallbackRequester
        }
        if (targetRequester != null) {
            targetRequester.requestFocus()
        } else {
            this.hideControls()
        }
    }
}
