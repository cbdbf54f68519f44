/*
 * Renders the labelled, optionally iconed buttons of a player end screen. EndScreenButton
 * optionally links the button into a FocusItemList so that next and previous focus moves go to the
 * neighbouring items, then hands everything to FocusableTextButton. FocusableTextButton follows
 * focus and press through one MutableInteractionSource. It derives its border, container colour
 * and content colour from those two states together with enabled and selected.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fi.welnevik.R
import se.tv4.nordicplayer.ui.FocusItemList
import se.tv4.nordicplayer.ui.cornerRadius

@Composable
fun EndScreenButton(
    @StringRes labelRes: Int,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    focusItemList: FocusItemList? = null,
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int? = null,
    enabled: Boolean = true,
    selected: Boolean = false,
) {
    FocusableTextButton(
        onClick = onClick,
        modifier = if (focusRequester != null && focusItemList != null) {
            modifier
                .focusRequester(focusRequester)
                .focusProperties {
                    // Both lookups are keyed by this button's own requester; next or previous is
                    // overridden only when the list returns a non-null item, otherwise the default
                    // direction stays.
                    focusItemList.getNextFocusItem(identifier = focusRequester, reverse = false)?.let { next = it }
                    focusItemList.getNextFocusItem(identifier = focusRequester, reverse = true)?.let { previous = it }
                }
        } else {
            modifier
        },
        enabled = enabled,
        iconRes = iconRes,
        labelRes = labelRes,
        selected = selected,
    )
}

@Composable
fun FocusableTextButton(
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    @DrawableRes iconRes: Int? = null,
    @StringRes labelRes: Int,
    selected: Boolean = false,
    border: @Composable (Boolean, Boolean) -> BorderStroke? = { _, isPressed ->
        when (isPressed) {
            // The default border ignores focus and appears only while the button is pressed.
            true -> BorderStroke(3.dp, colorResource(id = R.color.white_alpha_80))
            else -> null
        }
    },
    colors: @Composable (Boolean, Boolean) -> ButtonColors = { isFocused, isPressed ->
        ButtonDefaults.buttonColors(
            containerColor = colorResource(
                when {
                    // Branch order matters. Disabled wins over everything else. Focused and
                    // pressed gives white_alpha_80. Neither focused nor selected gives
                    // white_alpha_20. Any other case, such as focused but not pressed, or
                    // selected, gives solid white.
                    !enabled -> R.color.white_alpha_05
                    isFocused && isPressed -> R.color.white_alpha_80
                    !isFocused && !selected -> R.color.white_alpha_20
                    else -> R.color.white
                },
            ),
        )
    },
) {
    // One remembered source feeds both focusable and TextButton, so the collected focus and press
    // states come from the same interactions and survive recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isPressed by interactionSource.collectIsPressedAsState()

    // A null onClick becomes a no-op, so the button still takes focus and clicks while enabled.
    TextButton(
        onClick = onClick ?: {},
        modifier = modifier
            .focusable(interactionSource = interactionSource),
        enabled = enabled,
        shape = RoundedCornerShape(cornerRadius),
        colors = colors(isFocused, isPressed),
        border = border(isFocused, isPressed),
        interactionSource = interactionSource,
    ) {
        // The content colour is chosen to contrast with the container. A focused or selected
        // button gets black on a white or near-white container, an idle one gets white on a
        // translucent container, and a disabled one gets white_alpha_20 on white_alpha_05.
        val contentColor = colorResource(
            id = when {
                !enabled -> R.color.white_alpha_20
                !isFocused && !selected -> R.color.white
                else -> R.color.black
            },
        )

        // The icon is drawn only when given and is tinted with the same content colour; it has no
        // content description, so the label text carries the meaning.
        if (iconRes != null) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                colorFilter = ColorFilter.tint(contentColor),
            )
        }

        Text(
            text = stringResource(labelRes),
            modifier = Modifier.padding(8.dp),
            color = contentColor,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
