package se.tv4.nordicplayer.ui

import se.tv4.nordicplayer.state.LanguageTrack

/**
 * Accepts a track and ignores it, serving as a no-op callback for previews.
 */
private object PreviewOnTrackChanged : (LanguageTrack) -> Unit {
	override fun invoke(track: LanguageTrack) {
	}
}
