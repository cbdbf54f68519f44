/*
 * Shows the player's diagnostics as "key: value" text, polling them while the overlay stays
 * composed. Only a LocalPlayer supplies diagnostics, so any other player shows empty text.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.Player

@Composable
internal fun DebugOverlay(
    player: Player,
    modifier: Modifier = Modifier,
) {
    // Starts empty, so nothing is shown until the effect's first pass fills it.
    var trackMap by remember { mutableStateOf("") }

    // Refresh the shown "key: value" lines every 200 ms
    LaunchedEffect(player) {
        // The loop ends only when the effect is cancelled: when the overlay leaves composition, or
        // when a new player key restarts it.
        while (true) {
            // A player that is not a LocalPlayer, or null diagnostics, gives an empty map, which
            // joins to an empty string.
            trackMap = ((player as? LocalPlayer)?.diagnostics ?: emptyMap()).map { (key, value) -> "$key: $value" }.joinToString("\n")
            delay(200)
        }
    }

    Text(
        modifier = modifier,
        text = trackMap,
        style = MaterialTheme.typography.bodySmall,
    )
}
