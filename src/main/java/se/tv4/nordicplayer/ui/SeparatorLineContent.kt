/*
 * Forwards the TV flag and optional height to SeparatorLine unchanged.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

@Composable
internal fun SeparatorLineContent(
    isTv: Boolean,
    height: Dp?,
) {
    SeparatorLine(isTv, height)
}
