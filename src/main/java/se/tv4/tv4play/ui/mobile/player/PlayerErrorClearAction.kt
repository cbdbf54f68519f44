/*
 * Clears the stored error and then calls retryVideoStart. All three kind branches do the same, so
 * kind has no effect, and because the error is cleared first, the retry starts with no error held.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.MutableState

class PlayerErrorClearAction(
    val retryVideoStart: () -> Unit,
    val errorDelegate: MutableState<Any?>,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                errorDelegate.value = null
                retryVideoStart()
            }

            1 -> {
                errorDelegate.value = null
                retryVideoStart()
            }

            else -> {
                errorDelegate.value = null
                retryVideoStart()
            }
        }
    }
}
