/*
 * Builds Material3 buttons whose container color, content color and border follow the button's own
 * focus and press state. The filled and tab variants only choose a shape and a color lambda, then
 * delegate to FocusableTextButton. FocusableTextButton owns one remembered interaction source,
 * reads focused and pressed from it, and feeds both flags to the color and border lambdas on every
 * recomposition. A small white dot and a preview that renders each button variant complete the
 * file.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fi.welnevik.R

/**
 * Shared 8dp value, used both as the filled button's corner radius and as the preview's padding.
 */
val cornerRadius = 8.dp

@Composable
fun FocusableFilledTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable (RowScope.() -> Unit),
) {
    // The focused-and-pressed check runs first, so that combination wins over plain focus. Pressed
    // without focus keeps the base oneui_button color. Content is black only while focused and
    // white otherwise.
    FocusableTextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(cornerRadius),
        colors = { focused, pressed ->
            ButtonDefaults.buttonColors(
                containerColor = colorResource(
                    if (focused && pressed) {
                        R.color.oneui_button_focused_pressed
                    } else if (focused) {
                        R.color.oneui_button_focused
                    } else {
                        R.color.oneui_button
                    },
                ),
                contentColor = if (focused) Color.Black else Color.White,
            )
        },
        content = content,
    )
}

@Composable
fun FocusableTabTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    selected: Boolean = false,
    content: @Composable (RowScope.() -> Unit),
) {
    // RoundedCornerShape(100) is a percent, so a selected tab gets fully rounded pill ends. Focus
    // outranks selection in the color chain: a focused, selected tab shows oneui_button_focused,
    // not tab_button_selected. Content stays black whenever the tab is selected or focused.
    FocusableTextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = if (selected) RoundedCornerShape(100) else ButtonDefaults.shape,
        colors = { focused, pressed ->
            ButtonDefaults.buttonColors(
                containerColor = colorResource(
                    if (focused && pressed) {
                        R.color.oneui_button_focused_pressed
                    } else if (focused) {
                        R.color.oneui_button_focused
                    } else if (selected) {
                        R.color.tab_button_selected
                    } else {
                        R.color.oneui_button_unfocused
                    },
                ),
                contentColor = if (selected || focused) Color.Black else Color.White,
            )
        },
        content = content,
    )
}

// Colors and border are resolved from the current (focused, pressed) state.
@Composable
fun FocusableTextButton(
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonDefaults.shape,
    colors: (@Composable (Boolean, Boolean) -> ButtonColors) = { focused, pressed ->
        ButtonDefaults.buttonColors(
            containerColor = colorResource(
                if (focused && pressed) {
                    R.color.oneui_button_focused_pressed
                } else if (focused) {
                    R.color.oneui_button_focused
                } else {
                    R.color.oneui_button_unfocused
                },
            ),
            contentColor = if (focused) Color.Black else Color.White,
        )
    },
    border: (@Composable (Boolean, Boolean) -> BorderStroke?) = { _, pressed ->
        if (pressed) BorderStroke(3.dp, colorResource(R.color.oneui_button_pressed_border)) else null
    },
    content: @Composable (RowScope.() -> Unit),
) {
    // Remembered so the same source survives recomposition. Both the focusable modifier and Button
    // receive it, so their focus and press events land in the one source that the two collectors
    // below observe.
    val interactionSource = remember { MutableInteractionSource() }
    // Each flag is Compose state, so a change triggers recomposition and the colors and border
    // lambdas run again with the new values.
    val focused by interactionSource.collectIsFocusedAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    // A null onClick becomes a no-op lambda, so the button still renders and can take focus but
    // does nothing when clicked. With the default border lambda, a 3dp stroke appears only while
    // pressed, whatever the focus.
    Button(
        onClick = onClick ?: {},
        modifier = modifier.focusable(interactionSource = interactionSource),
        enabled = enabled,
        shape = shape,
        colors = colors(focused, pressed),
        border = border(focused, pressed),
        interactionSource = interactionSource,
        content = content,
    )
}

@Composable
fun SeparationDotSmall(
    modifier: Modifier = Modifier,
) {
    // drawCircle with no radius uses half the smaller canvas side and centers the circle, so the
    // 4dp canvas gives a 2dp-radius dot.
    Canvas(modifier.size(4.dp)) {
        drawCircle(
            color = Color.White,
        )
    }
}

@Composable
@Preview
private fun PreviewFocusableFilledTextButton() {
    MaterialTheme(typography = createTypography(FontFamily.Default)) {
        // Padding reuses cornerRadius, which is 8dp.
        Column(Modifier.padding(cornerRadius)) {
            FocusableTextButton(
                onClick = {},
                content = { Text("Hello, world!") },
            )
            FocusableFilledTextButton(
                onClick = {},
                content = { Text("Hello, world!") },
            )
            // selected = true here and the default false below, so the preview shows the tab in
            // both states.
            FocusableTabTextButton(
                onClick = {},
                selected = true,
                content = { Text("Hello, world!") },
            )
            FocusableTabTextButton(
                onClick = {},
                content = { Text("Hello, world!") },
            )
        }
    }
}
