/*
 * Callback that resets a Compose state: selector 0 writes false, and any other selector writes
 * null.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.MutableState

class ContentWarningResetLambda(val state: MutableState<Any?>, val selector: Int) : Function0<Unit> {
    override fun invoke() {
        when (selector) {
            0 -> (state as MutableState<Boolean?>).value = false
            else -> state.value = null
        }
    }
}
