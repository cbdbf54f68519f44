/*
 * Provides a button that seeks the player forward or back by a given number of seconds and nudges
 * its icon sideways. A tap computes the target from the player's current position, then a
 * coroutine drives an Animatable from 0 to 1 and snaps it back, and the icon's graphics layer
 * reads that value as a horizontal shift.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.ui.unit.dp
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource

import kotlinx.coroutines.launch

import se.tv4.nordicplayer.R
import se.tv4.nordicplayer.player.Player

import kotlin.math.max

/** How far the scrub icon is nudged at most when tapped. */
private val ScrubIconOffset = 8.dp

@Composable
internal fun ScrubButton(
    player: Player,
    rewind: Boolean,
    seconds: Long,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val offset = remember { Animatable(0f) }
    PlayerActionButton(
        onClick = {
            val offsetMillis = seconds * 1000L
            val currentPosition = player.currentPosition.value
            // Seek relative to the current position, never before the start
            if (currentPosition != null) {
                // Example: seconds 10, position 4000 ms, rewinding gives -6000, clamped to 0; a
                // null position skips the seek but still animates.
                player.seek(max(0L, currentPosition + if (rewind) -offsetMillis else offsetMillis))
            }
            scope.launch {
                // Snapping first restarts a nudge still running from an earlier tap, since
                // Animatable cancels its ongoing animation.
                offset.snapTo(0f)
                offset.animateTo(
                    1f,
                    animationSpec = tween(500, easing = LinearOutSlowInEasing),
                )
                offset.snapTo(0f)
            }
        },
        modifier = modifier,
    ) {
        Icon(
            painter = painterResource(if (rewind) R.drawable.ic_back_10_24 else R.drawable.ic_forward_10_24),
            contentDescription = null,
            modifier =
                Modifier.graphicsLayer {
                    // Shift is always leftward: value 0.5 moves the icon 4dp left, for forward and
                    // rewind alike.
                    translationX = -offset.value * ScrubIconOffset.toPx()
                },
        )
    }
}
