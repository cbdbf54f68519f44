package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Runs ClosePlayerButton again with the captured arguments when its scope recomposes.
@Composable
internal fun ClosePlayerButtonContent(
    onClosePlayer: () -> Unit,
    modifier: Modifier
) {
    ClosePlayerButton(onClosePlayer, modifier)
}
