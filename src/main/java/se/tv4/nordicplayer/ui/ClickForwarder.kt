/*
 * Function object that runs the given click callback when invoked.
 */
package se.tv4.nordicplayer.ui

internal class ClickForwarder(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
