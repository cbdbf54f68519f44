/*
 * No-argument callback binding one track; each call passes that track to onSelect.
 */
package se.tv4.nordicplayer.ui

import se.tv4.nordicplayer.state.LanguageTrack

internal class TrackSelectorItemClick(
    val onSelect: (LanguageTrack) -> Unit,
    val track: LanguageTrack
) : () -> Unit {
    override fun invoke() {
        onSelect(track)
    }
}
