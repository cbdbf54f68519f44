/*
 * Routes a nullable track: null calls onClear, any other track goes to onTrackSelect, which
 * therefore never receives null.
 */
package se.tv4.nordicplayer.ui

import se.tv4.nordicplayer.state.LanguageTrack

internal class TrackSelectorsTrackCallback(
    val onClear: () -> Unit,
    val onTrackSelect: (LanguageTrack?) -> Unit
) : (LanguageTrack?) -> Unit {
    override fun invoke(track: LanguageTrack?) {
        if (track == null) {
            onClear()
        } else {
            onTrackSelect(track)
        }
    }
}
