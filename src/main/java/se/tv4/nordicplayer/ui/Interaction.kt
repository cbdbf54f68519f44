/*
 * Shows a player overlay that fades its content in and out, and reports user activity so a timer
 * can hide it again. ShowOverlayWithTouch wraps the content in a full-size box. Its touch, key and
 * click handlers call resetLastInteractionTime and ask for visibility changes through onToggle.
 * The caller owns the visible flag, and this code only animates alpha toward whatever value it is
 * given. AutoHide calls onHide once hideDelayMs has passed without the lastInteractionTime it
 * receives changing.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.motionEventSpy
import androidx.compose.ui.res.colorResource
import fi.welnevik.R
import kotlinx.coroutines.delay
import se.tv4.nordicplayer.util.modifyIf
import timber.log.Timber

/**
 * With hideDelayMs null nothing runs. With 5000 and no new interaction, onHide is called once, 5 s
 * after the effect starts.
 */
@Composable
fun AutoHide(hideDelayMs: Long?, lastInteractionTime: Long, onHide: () -> Unit) {
    hideDelayMs?.let {
        // Keying on lastInteractionTime restarts the timer on every new interaction and cancels
        // the previous one. A null delay means no timer runs at all.
        LaunchedEffect(lastInteractionTime, hideDelayMs) {
            autoHideTimer(hideDelayMs, onHide)
        }
    }
}

/** Waits [delayMs], then hides; cancelled with the effect that runs it. */
private suspend fun autoHideTimer(delayMs: Long, onHide: () -> Unit) {
    // delay is cancellable, so when a newer interaction restarts the effect, onHide below is never
    // reached for the old timer.
    delay(delayMs)
    onHide()
}

/**
 * The two interaction sources are remembered separately, so the outer clickable and the
 * hidden-state tap catcher each track their own presses.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ShowOverlayWithTouch(
    visible: Boolean,
    interactionEnabled: Boolean,
    onToggle: ((visible: Boolean) -> Unit)? = null,
    onAlphaChanged: ((visible: Boolean) -> Unit)? = null,
    clickEnabled: Boolean,
    resetLastInteractionTime: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val overlayTouchInteractionSource = remember { MutableInteractionSource() }
    // Without onToggle the content is drawn as is, with no input handlers, no fading and no
    // gradient.
    if (onToggle == null) {
        Box(modifier.fillMaxSize()) {
            content()
        }
        return
    }
    Box(
        modifier
            .fillMaxSize()
            .modifyIf(interactionEnabled) {
                // Touches and key presses keep the overlay from auto-hiding
                motionEventSpy {
                    Timber.d("Gesture timer reset")
                    resetLastInteractionTime()
                }
                    .onPreviewKeyEvent {
                        Timber.d("Key event: ${it.key}")
                        // The preview handler sees keys before focused children do. Enter, centre
                        // or up while hidden shows the overlay and returns true, which consumes
                        // the key so a child does not act on it as well. All other keys and
                        // key-ups pass on.
                        if (it.type == KeyEventType.KeyDown) {
                            val key = it.key
                            if ((key == Key.Enter || key == Key.DirectionCenter || key == Key.DirectionUp)
                                && !visible) {
                                onToggle(true)
                                true
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    }
                    .onKeyEvent {
                        // This runs only for key events the children did not consume. It resets
                        // the timer only while the overlay is visible and returns false, so the
                        // event keeps propagating.
                        if (visible) {
                            Timber.d("Key timer reset")
                            resetLastInteractionTime()
                        }
                        false
                    }
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = clickEnabled,
                    ) {
                        // A click flips the current state, so a tap on a visible overlay hides it.
                        onToggle(!visible)
                    }
            }
    ) {
        val gradientStartColor = colorResource(id = R.color.overlay_gradient_start_color)
        val gradientEndColor = colorResource(id = R.color.overlay_gradient_end_color)
        // Alpha moves between 0 and 1 over 200 ms. The listener is remembered per visible value,
        // so it reports the state the animation was heading to. For example, after hiding it
        // passes false once alpha reaches 0.
        val alpha by animateFloatAsState(
            targetValue = if (visible) 1f else 0f,
            animationSpec = tween(200, easing = FastOutSlowInEasing),
            label = "controls animation",
            finishedListener = remember(onAlphaChanged, visible) {
                { _: Float ->
                    onAlphaChanged?.invoke(visible)
                }
            }
        )

        // The start colour sits at the top and bottom edges, and the end colour peaks at 70% of
        // the height.
        val gradient = Brush.verticalGradient(
            0.0f to gradientStartColor,
            0.7f to gradientEndColor,
            1.0f to gradientStartColor,
        )

        // Alpha applies to the gradient and the content together, so at 0 the controls are
        // invisible but still composed.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(alpha)
                .background(gradient)
        ) {
            content()
        }
        // While hidden, this box is drawn above the content, so taps show the overlay instead of
        // reaching the invisible controls.
        if (!visible && interactionEnabled) {
            Box(Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = overlayTouchInteractionSource,
                    indication = null,
                    enabled = clickEnabled,
                ) {
                    onToggle(true)
                }
            )
        }
    }
}

/**
 * Renders the overlay fully visible over a dark grey background, with empty content and no-op
 * callbacks.
 */
@Composable
private fun PreviewShowOverlayWithTouch() {
    Box(Modifier
        .fillMaxSize()
        .background(Color.DarkGray)
    )
    ShowOverlayWithTouch(
        visible = true,
        interactionEnabled = true,
        onToggle = {},
        clickEnabled = true,
        resetLastInteractionTime = {},
        content = {}
    )
}
