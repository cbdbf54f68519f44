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
    label: Int,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    focusItemList: FocusItemList,
    modifier: Modifier,
    icon: Int?,
    isFocused: Boolean,
    isEnabled: Boolean,
) {
    EndScreenButton(label, onClick, focusRequester, focusItemList, modifier, icon, isFocused, isEnabled)
}

/**
 * Calls the button layout ([FocusableTextButton]) again with the same arguments; the two content
 * lambdas are its border and colours.
 */
@Composable
internal fun EndScreenButtonLayoutLambda(
    onClick: () -> Unit,
    modifier: Modifier,
    isFocused: Boolean,
    icon: Int?,
    label: Int,
    isEnabled: Boolean,
    leadingContent: @Composable (Boolean, Boolean) -> BorderStroke?,
    trailingContent: @Composable (Boolean, Boolean) -> ButtonColors,
) {
    FocusableTextButton(onClick, modifier, isFocused, icon, label, isEnabled, leadingContent, trailingContent)
}
