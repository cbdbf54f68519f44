/*
 * Lays out a live channel's header in the player. A row holds the optional logo and the channel
 * name, followed by the programme's name, its start-end span and a description of at most two
 * lines. Each part is drawn only when its data is present.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/**
 * A live channel's metadata in the player: its logo and name, then the programme on air with its
 * time span and description. Missing parts are left out.
 */
@Composable
fun PlayerMetadata(
    channelImageUrl: String?,
    channelName: String,
    programName: String?,
    programDescription: String?,
    programStart: String?,
    programEnd: String?,
) {
    // Places 4 dp between the parts. A part that is absent adds neither space nor a gap.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            channelImageUrl?.let {
                GlideImageProxy(it, 200, ContentScale.Fit, Modifier.height(24.dp))
            }
            Text(channelName, style = MaterialTheme.typography.titleMedium)
        }
        programName?.let { Text(it, style = MaterialTheme.typography.headlineSmall) }
        // The time span needs both ends, and with only one of them nothing is shown. For example,
        // start "20:00" and end "21:00" give "20:00 - 21:00".
        if (programStart != null && programEnd != null) {
            Text("$programStart - $programEnd", style = MaterialTheme.typography.bodySmall)
        }
        programDescription?.let { Text(it, style = MaterialTheme.typography.bodyMedium, maxLines = 2) }
    }
}
