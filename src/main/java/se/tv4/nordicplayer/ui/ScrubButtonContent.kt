/*
 * Draws a rewind or forward icon with the seconds count centered over it. The count fades as the
 * shared animatable rises, and shows fully at 0.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import fi.welnevik.R

@Composable
internal fun ScrubButtonContent(
    rewind: Boolean,
    alphaAnimatable: Animatable<Float, AnimationVector1D>,
    seconds: Long,
) {
    val iconRes = if (rewind) R.drawable.oneui_icon_rewind_40x40 else R.drawable.oneui_icon_forward_40x40

    Box {
        Icon(
            modifier = Modifier.align(Alignment.Center),
            painter = painterResource(iconRes),
            contentDescription = null,
        )

        // Reading the value inside the graphicsLayer block updates only the layer, not
        // composition. With the text's own alpha, opacity multiplies: at 0.5 the result is 0.5 ×
        // 0.5 = 0.25.
        Box(
            Modifier
                .align(Alignment.Center)
                .graphicsLayer { alpha = 1f - alphaAnimatable.value },
        ) {
            // This alpha is read during composition, so each animation frame recomposes the text.
            Text(
                modifier = Modifier.alpha(1f - alphaAnimatable.value),
                text = seconds.toString(),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
