package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

@Composable
internal fun SeparatorLineContent(
    isTv: Boolean,
    width: Dp?,
) {
    SeparatorLine(isTv, width)
}
