/*
 * Picks which player control button receives focus, based on the captured focus state, and
 * requests focus on it. When no requester can be found it hides the controls instead. The captured
 * id is recorded in the shared state before the target is chosen.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.tv.ButtonsCaptureFocus
import se.tv4.nordicplayer.ui.tv.ButtonsFocus

/* Moves focus to the first available button for the captured focus, or hides the controls when none is available. */
class FocusRestoreAction(
    val captureFocus: ButtonsCaptureFocus?,
    val playRequester: FocusRequester?,
    val firstRequester: FocusRequester?,
    val secondRequester: FocusRequester?,
    val thirdRequester: FocusRequester?,
    val fallbackRequester: FocusRequester?,
    val seekRequester: FocusRequester?,
    val hideControls: () -> kotlin.Unit,
    val focusRequestedIndex: MutableState<Int?>,
) : () -> Unit {

    override fun invoke() {
        // This write happens whether or not a target is found later; a null captureFocus writes
        // null.
        focusRequestedIndex.value = captureFocus?.id

        // Each case tries its own preferred requester first and then falls back in a fixed order.
        // For example, SEEK with a null seekRequester picks secondRequester before firstRequester.
        // A null captureFocus, or any focus other than PLAY or SEEK, takes the else chain.
        val targetRequester: FocusRequester? = when (captureFocus?.focus) {
            ButtonsFocus.PLAY -> {
                playRequester ?: firstRequester
                ?: secondRequester
                ?: thirdRequester
                ?: fallbackRequester
            }
            ButtonsFocus.SEEK -> seekRequester
                ?: secondRequester
                ?: firstRequester
                ?: thirdRequester
                ?: fallbackRequester
            else -> firstRequester
                ?: secondRequester
                ?: thirdRequester
                ?: playRequester
                ?: fallbackRequester
        }

        // The null branch is reached only when every requester in the chosen chain is null.
        if (targetRequester != null) {
            targetRequester.requestFocus()
        } else {
            hideControls.invoke()
        }
    }
}
