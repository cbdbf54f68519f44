// Stand-in for androidx.tv tv-material (not served by any registry here): only the members this app calls.
package androidx.tv.material3

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** An image card with its title, subtitle and description below it; the texts share the card's interaction source. */
@ExperimentalTvMaterial3Api
@Composable
fun StandardCardLayout(
    imageCard: @Composable (interactionSource: MutableInteractionSource) -> Unit,
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: @Composable () -> Unit = {},
    description: @Composable () -> Unit = {},
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    Column(modifier = modifier) {
        imageCard(interactionSource)
        title()
        subtitle()
        description()
    }
}

@ExperimentalTvMaterial3Api
object CardLayoutDefaults {
    /** Focusable and clickable with the D-pad; a focused card is drawn larger with a white border. */
    @Composable
    fun ImageCard(
        onClick: () -> Unit,
        interactionSource: MutableInteractionSource,
        modifier: Modifier = Modifier,
        content: @Composable () -> Unit,
    ) {
        val focused by interactionSource.collectIsFocusedAsState()
        Box(
            modifier = modifier
                .scale(if (focused) 1.1f else 1f)
                .border(if (focused) 3.dp else 0.dp, if (focused) Color.White else Color.Transparent)
                .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        ) {
            content()
        }
    }
}
