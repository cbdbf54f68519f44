/*
 * Size callback that always forwards the size to onSizeSelect, then calls onDismiss only when
 * dismissAfter is true.
 */
package se.tv4.nordicplayer.ui

import se.tv4.nordicplayer.state.SubtitleSize

internal class TrackSelectorsSizeSelect(
    val onSizeSelect: (SubtitleSize) -> Unit,
    val dismissAfter: Boolean,
    val onDismiss: () -> Unit
) : (SubtitleSize) -> Unit {
    override fun invoke(size: SubtitleSize) {
        onSizeSelect(size)
        if (dismissAfter) {
            onDismiss()
        }
    }
}
