/*
 * No-argument callback binding one subtitle size; each call passes it to onSelect.
 */
package se.tv4.nordicplayer.ui

import se.tv4.nordicplayer.state.SubtitleSize

internal class TrackSizeClickAction(
    val onSelect: (SubtitleSize) -> Unit,
    val size: SubtitleSize
) : () -> Unit {
    override fun invoke() {
        onSelect(size)
    }
}
