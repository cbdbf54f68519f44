/*
 * Stores any Int as the selected index without bounds checks, so negative or out-of-range values
 * pass through unchanged.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.MutableIntState

private class SelectedIntIndexSetter(
    private val selectedIndex: MutableIntState
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        selectedIndex.intValue = value
    }
}
