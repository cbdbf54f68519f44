package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Runs PlayButton again with the captured arguments when its scope recomposes.
@Composable
internal fun PlayButtonContent(
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier
) {
    PlayButton(isChecked, onCheckedChange, modifier)
}
