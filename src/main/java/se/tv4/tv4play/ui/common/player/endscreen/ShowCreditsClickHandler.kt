package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.MutableState

/**
 * Mode decides whether onClick sees hasUserClickedState already true. It also decides whether the
 * state is set if onClick throws.
 */
public class ShowCreditsClickHandler(public val onClick: () -> kotlin.Unit, public val hasUserClickedState: MutableState<Boolean>, public val mode: Int) : () -> kotlin.Unit {
    public override operator fun invoke() {
        // Modes 0 and 1 record the click before running the callback, the other modes run it first
        if (mode == 0 || mode == 1) {
            hasUserClickedState.value = true
            onClick()
        } else {
            onClick()
            hasUserClickedState.value = true
        }
    }
}
