/*
 * Forwards all ten arguments unchanged, and in the same order, to EndScreenCountDownButton, so any
 * change to that function's parameter list must be mirrored here.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.ButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.FocusItemList

/**
 * Calls [EndScreenCountDownButton] again with the arguments it was given.
 */
@Composable
internal fun EndScreenCountDownButtonLambda(
    label: Int,
    countdownSeconds: Int,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    focusItemList: FocusItemList,
    modifier: Modifier,
    icon: Int?,
    isEnabled: Boolean,
    border: @Composable (Boolean, Boolean) -> BorderStroke?,
    colors: @Composable (Boolean, Boolean) -> ButtonColors,
) {
    // Arguments go by position, so swapping label and countdownSeconds, which are both Int, in
    // either list would still compile and hand each value to the other's parameter.
    EndScreenCountDownButton(
        label,
        countdownSeconds,
        onClick,
        focusRequester,
        focusItemList,
        modifier,
        icon,
        isEnabled,
        border,
        colors,
    )
}
