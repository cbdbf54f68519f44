/*
 * Shows a stream restriction message as a translucent, rounded text badge, plus a nullable
 * overload that fades the badge in, hides it after a delay and reports the dismissal. The timed
 * overload keeps a MutableTransitionState per message. A coroutine clears its target after
 * durationMillis, AnimatedVisibility fades it out, and once the state settles hidden, onDismiss
 * runs.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun StreamRestrictionMessage(
    message: String,
    modifier: Modifier = Modifier,
) {
    // Outer padding spaces the badge from its container. The white and black tints are drawn in
    // the same rounded shape, and the inner padding sits between them and the text.
    Text(
        text = message,
        modifier = modifier
            .padding(16.dp)
            .background(
                color = Color.White.copy(alpha = 0.3f),
                shape = RoundedCornerShape(8.dp)
            )
            .background(
                color = Color.Black.copy(alpha = 0.2f),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 24.dp, vertical = 16.dp),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleMedium
    )
}

@Composable
fun StreamRestrictionMessage(
    message: String?,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit = {},
    durationMillis: Long = 5000L,
    enterDurationMillis: Int = 500,
    exitDurationMillis: Int = 500,
) {

    // Keyed on message, so each new message gets a fresh state that starts hidden with target
    // visible, which makes it fade in.
    val state = remember(message) {
        MutableTransitionState(false).apply { targetState = message != null }
    }

    // A null message renders nothing, and no timer or dismissal effect is started.
    if (message == null) return

    // Keyed on message, so a new message restarts the countdown.
    LaunchedEffect(message) {
        delay(durationMillis)
        state.targetState = false
    }

    // Once the message has finished hiding, report the dismissal
    if (!state.currentState && state.isIdle) {
        // The message key keeps onDismiss to one call per message across recompositions.
        LaunchedEffect(message) {
            onDismiss()
        }
    }

    AnimatedVisibility(
        visibleState = state,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(durationMillis = enterDurationMillis)),
        exit = fadeOut(animationSpec = tween(durationMillis = exitDurationMillis)),
    ) {
        StreamRestrictionMessage(message = message)
    }
}

@Composable
@Preview
private fun PreviewShowStreamRestrictionMessage() {
    MaterialTheme(typography = createTypography(FontFamily.Default)) {
        // A non-null String resolves to the plain overload, so the preview shows the static badge
        // without animation.
        StreamRestrictionMessage(modifier = Modifier.fillMaxSize(), message = "CHANNEL_BLACKED_OUT")
    }
}
