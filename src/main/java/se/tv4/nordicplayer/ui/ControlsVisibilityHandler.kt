/*
 * Adapts a two-argument visibility callback to the three-argument form by always passing
 * ControlsFocus.DEFAULT as the focus.
 */
package se.tv4.nordicplayer.ui

private class ControlsVisibilityHandler(
    private val onControlsChanged: (Boolean, Boolean, ControlsFocus) -> Unit
) : (Boolean, Boolean) -> Unit {
    override fun invoke(visible: Boolean, force: Boolean) {
        onControlsChanged(visible, force, ControlsFocus.DEFAULT)
    }
}
