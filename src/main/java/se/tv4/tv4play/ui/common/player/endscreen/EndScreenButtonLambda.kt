package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.ButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.ui.FocusItemList

/**
 * Calls [EndScreenButton] again with the same arguments, in the order EndScreenButton takes them.
 */
@Composable
internal fun EndScreenButtonLambda(
    labelRes: Int,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    focusItemList: FocusItemList,
    modifier: Modifier,
    iconRes: Int?,
    enabled: Boolean,
    selected: Boolean,
) {
    EndScreenButton(labelRes, onClick, focusRequester, focusItemList, modifier, iconRes, enabled, selected)
}

/**
 * Calls the button layout ([FocusableTextButton]) again with the same arguments; the two content
 * lambdas are its border and colours.
 */
@Composable
internal fun EndScreenButtonLayoutLambda(
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    iconRes: Int?,
    labelRes: Int,
    selected: Boolean,
    border: @Composable (Boolean, Boolean) -> BorderStroke?,
    colors: @Composable (Boolean, Boolean) -> ButtonColors,
) {
    FocusableTextButton(onClick, modifier, enabled, iconRes, labelRes, selected, border, colors)
}
