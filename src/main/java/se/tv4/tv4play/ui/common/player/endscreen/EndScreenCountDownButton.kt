/*
 * Shows a Compose text button that counts down from a given number of seconds and hands the
 * countdown's progress to a drawing modifier. One interaction source carries focus and press state
 * to the caller's colour and border lambdas and to the focusable modifier, so all three stay in
 * step. An effect keyed on seconds animates a float from 0 to 1 over the whole duration. Alongside
 * it, the effect lowers the remaining count once a second. The countdown never calls onClick; only
 * a click does.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fi.welnevik.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.ui.FocusItemList
import androidx.compose.animation.animateContentSize
import se.tv4.nordicplayer.ui.cornerRadius

/**
 * seconds is both the starting count and the animation length, so 5 gives a 5000 ms tween and
 * counts 5, 4, 3, 2, 1, 0. The default border adds a 3 dp translucent white stroke only while
 * pressed, whatever the focus.
 */
@Composable
public fun EndScreenCountDownButton(
    textRes: Int,
    seconds: Int,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    focusItemList: FocusItemList,
    modifier: Modifier = Modifier,
    icon: Int? = null,
    enabled: Boolean,
    border: @Composable (Boolean, Boolean) -> BorderStroke? = { focused, pressed ->
        if (pressed) BorderStroke(3.dp, colorResource(id = R.color.white_alpha_80)) else null
    },
    colors: @Composable (Boolean, Boolean) -> ButtonColors = { focused, pressed ->
        val color = when {
            // This case comes first because the focused branch below would otherwise catch it;
            // pressed without focus falls through to the else branch.
            focused && pressed -> {
                colorResource(id = R.color.white_alpha_80)
            }
            focused -> {
                colorResource(id = R.color.white)
            }
            else -> {
                colorResource(id = R.color.white_alpha_50)
            }
        }
        ButtonDefaults.buttonColors(containerColor = color)
    }
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The same source goes to both focusable and TextButton, so focus and press interactions from
    // either one reach these states.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    // Initialised again whenever `seconds` changes, so a new value resets the count.
    val remainingSeconds = remember(seconds) { mutableStateOf(seconds) }
    val coroutineScope = rememberCoroutineScope()
    val countdownAnimatable = remember { Animatable(0f) }
    val white = colorResource(id = R.color.white)
    // Keyed on `seconds`; the countdown runs in the effect's own scope, so a new `seconds` value
    // cancels the earlier loop before starting another. Loops end when the count reaches zero or
    // the button leaves composition.
    LaunchedEffect(seconds) {
        // Starts the progress animation, then decrements the remaining seconds once a second until none are left.
        launch {
            // With zero or a negative value, neither the animation nor the loop starts, and the
            // count keeps its initial value.
            if (remainingSeconds.value <= 0) return@launch
            // This runs in a child coroutine so the once-a-second loop isn't held up while the
            // animation runs. With linear easing, seconds = 10 puts the value at 0.5 after 5000
            // ms.
            launch { countdownAnimatable.animateTo(targetValue = 1f, animationSpec = tween(durationMillis = seconds * 1000, easing = LinearEasing)) }
            // The first decrement waits a full second, so the starting number stays on screen for
            // one second.
            delay(1000)
            while (true) {
                remainingSeconds.value -= 1
                // For seconds = 3, the count reads 2 after one second, 1 after two and 0 after
                // three, then the loop ends as the animation reaches 1.
                if (remainingSeconds.value <= 0) return@launch
                delay(1000)
            }
        }
    }
    // Reading remainingSeconds.value here recomposes the button on each tick, so the drawer is
    // rebuilt with a fresh countdownDone. The colours and border are also worked out again from
    // the current focus and press state.
    TextButton(onClick = onClick, modifier = modifier.animateContentSize().focusRequester(focusRequester = focusRequester).focusProperties(FocusPropertiesLambda(focusItemList, focusRequester, 1)).focusable(interactionSource = interactionSource).drawWithContent(CountdownRingDrawer(countdownDone = remainingSeconds.value <= 0, countdownAnimation = countdownAnimatable, color = white)), shape = RoundedCornerShape(cornerRadius), colors = colors(isFocused, isPressed), border = border(isFocused, isPressed), interactionSource = interactionSource, content = {
        if (icon != null) {
            // The null content description leaves the icon out of accessibility output, so only
            // the text is announced.
            Image(painter = painterResource(id = icon), contentDescription = null, modifier = Modifier.size(16.dp), colorFilter = ColorFilter.tint(color = colorResource(id = R.color.black)))
        }
        Text(text = stringResource(id = textRes), modifier = Modifier.padding(8.dp), color = colorResource(id = R.color.black), style = MaterialTheme.typography.labelLarge)
    })
}
