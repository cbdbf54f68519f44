package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Runs LiveIndicator again with the captured arguments when its scope recomposes.
@Composable
internal fun LiveIndicatorContent(
    isActive: Boolean,
    modifier: Modifier,
) {
    LiveIndicator(isActive, modifier)
}
