/*
 * Applies a controls visibility change only when it is forced or when the dismissed, forceShow and
 * locked flags all allow it, then notifies any listener. When showing with focus enabled, it
 * either requests focus directly or stores a new ControlsCaptureFocus in focusPointState.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

private class FocusPointVisibilityHandler(
    private val forceShow: Boolean,
    private val locked: Boolean,
    private val onVisibilityChanged: ((Boolean) -> Unit)?,
    private val focusEnabled: Boolean,
    private val focusRequester: FocusRequester,
    private val dismissedState: MutableState<Boolean>,
    private val visibleState: MutableState<Boolean>,
    private val focusLostState: MutableState<Boolean>,
    private val focusPointState: MutableState<ControlsCaptureFocus?>
) : (Boolean, Boolean, ControlsFocus) -> Unit {
    override fun invoke(visible: Boolean, force: Boolean, focus: ControlsFocus) {
        // Parsed as force || (!dismissed && !forceShow && !locked), so force overrides all three
        // flags, and without force any one of them blocks the change.
        if (force || !dismissedState.value && !forceShow && !locked) {
            visibleState.value = visible
            if (onVisibilityChanged != null) {
                onVisibilityChanged.invoke(visible)
            }
            // Focus is only touched when showing, and hiding leaves focusPointState as it is.
            if (focusEnabled && visible) {
                // When focus was lost and the default focus is wanted, the pending focus point is
                // cleared and focus is requested directly.
                if (focusLostState.value && focus == ControlsFocus.DEFAULT) {
                    focusPointState.value = null
                    focusRequester.requestFocus()
                } else {
                    // Bump the counter so a repeated capture for the same focus point still triggers
                    val value = focusPointState.value
                    // Example: with no prior point the id is 1, and a prior id of 4 gives 5.
                    val n = value?.id?.plus(1) ?: 1
                    focusPointState.value = ControlsCaptureFocus(n, focus)
                }
            }
        }
    }
}
