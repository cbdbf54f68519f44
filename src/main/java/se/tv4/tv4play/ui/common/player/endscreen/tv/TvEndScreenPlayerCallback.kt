/*
 * Callback with one argument whose behaviour depends on kind: it writes focus, or a fixed true,
 * into a Boolean state, or it builds a player view for a context.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import kotlin.jvm.functions.Function1
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.view.NordicPlayerView

class TvEndScreenPlayerCallback(
    private val state: State<Any?>?,
    private val kind: Int,
) : Function1<Any, Any> {
    override fun invoke(value: Any): Any =
        when (kind) {
            // Kind 0 copies isFocused from the received FocusState into the state, so the state
            // follows focus changes.
            0 -> {
                (state as MutableState<Boolean>).value = (value as FocusState).isFocused
                Unit
            }
            1 -> {
                (state as MutableState<Boolean>).value = true
                Unit
            }
            else ->
                NordicPlayerView(value as Context,
                    null).apply {
                    // For this kind the state holds the player, possibly null, which is attached
                    // to the new view.
                    this.player = state?.value as LocalPlayer?
                }
        }
}
