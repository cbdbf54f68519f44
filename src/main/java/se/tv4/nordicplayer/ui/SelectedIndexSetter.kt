/*
 * Stores the given index as the current selection, replacing any earlier one.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableState

internal class SelectedIndexSetter(
    private val selectedIndexState: MutableState<Int?>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        selectedIndexState.value = index
    }
}
