/*
 * Clears the current selection by setting its shared state to null.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState

internal class SelectionResetter(
    private val selectionState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        selectionState.value = null
    }
}
