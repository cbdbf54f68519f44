/*
 * Fills the available space and puts a close-player button, wired to onClose, in the top-end
 * corner with 8 dp side and 12 dp vertical padding.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import se.tv4.nordicplayer.ui.ClosePlayerButton

@Composable
fun MobileEndScreenRecommendationHeader(
    onClose: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // With enabled set to false, this handler does not take system back presses, so back does
        // not call onClose here.
        BackHandler(enabled = false, onBack = onClose)

        ClosePlayerButton(
            onClose,
            Modifier
                .align(alignment = Alignment.TopEnd)
                .padding(horizontal = 8.dp, vertical = 12.dp)
        )
    }
}
