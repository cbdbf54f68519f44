/*
 * Clears the shared custom-content Compose state to null when invoked, so views reading that state
 * recompose without any custom content.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.MutableState
import se.tv4.nordicplayer.ui.CustomContent

class ClearCustomContentAction(
    val customContentState: MutableState<CustomContent?>,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> customContentState.value = null
            else -> customContentState.value = null
        }
    }
}
