/*
 * Wraps a callback so that invoking it reports the opposite of the captured checked state.
 */
package se.tv4.nordicplayer.ui

internal class PlayButtonToggleAction(
    private val onCheckedChange: (Boolean) -> Unit,
    private val isChecked: Boolean
) : () -> Unit {
    override operator fun invoke() {
        onCheckedChange(!isChecked)
    }
}
