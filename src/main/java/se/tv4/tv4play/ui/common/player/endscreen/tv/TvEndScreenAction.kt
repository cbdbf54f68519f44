/*
 * Action with no arguments over a target: kind 0 calls it as a Boolean callback with true, and any
 * other kind requests focus through it as a FocusRequester.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.ui.focus.FocusRequester

class TvEndScreenAction(
    private val target: Any,
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> (target as (Boolean) -> Unit).invoke(true)
            else -> (target as FocusRequester).requestFocus()
        }
    }
}
