package se.tv4.nordicplayer.ui

import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Modifier that animates UI elements when they move.
 *
 * This custom modifier animates the position of composable elements when their offset changes,
 * creating a smooth transition effect. It tracks the element's position within its parent and
 * animates from the previous position to the new one.
 */
internal fun Modifier.animateTransition(): Modifier = composed {
    val visibility = remember { mutableStateOf(true) }
    val currentOffset = remember { mutableStateOf<IntOffset?>(null) }
    // Stays null until the first placement, so nothing animates from the origin on first layout.
    val animatedOffset = currentOffset.value?.let {
        animateIntOffsetAsState(targetValue = it, label = "offset")
    }
    val result = this
        .onPlaced {
            val prevOffset = currentOffset.value
            val offset = it.parentLayoutCoordinates?.localPositionOf(it, Offset.Zero) ?: Offset.Zero
            currentOffset.value = IntOffset(offset.x.roundToInt(), offset.y.roundToInt())
            val newOffset = currentOffset.value
            // The first change of position sets visibility to false for good; placements before it
            // never animate.
            if (prevOffset != null && prevOffset != newOffset) {
                if (visibility.value) {
                    visibility.value = false
                }
            }
        }
        .offset {
            val prevOffset = currentOffset.value
            if (!visibility.value &&
                animatedOffset != null &&
                prevOffset != null
            ) {
                val anim = animatedOffset.value
                // Animated value minus the new target: moving from y=100 to y=0 first gives +100,
                // holding the old spot, then eases to zero.
                val diff = IntOffset(anim.x - prevOffset.x, anim.y - prevOffset.y)
                diff
            } else {
                IntOffset.Zero
            }
        }

    result
}
