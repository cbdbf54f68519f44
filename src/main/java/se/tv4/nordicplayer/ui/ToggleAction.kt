/*
 * Always calls onToggle with false then true, whatever the current state.
 */
package se.tv4.nordicplayer.ui

private class ToggleAction(
    private val onToggle: (Boolean, Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        onToggle(false, true)
    }
}
