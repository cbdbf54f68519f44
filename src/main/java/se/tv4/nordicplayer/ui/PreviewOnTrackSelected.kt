package se.tv4.nordicplayer.ui

import se.tv4.nordicplayer.state.LanguageTrack

/**
 * The same no-op as PreviewOnTrackChanged, but it also accepts a null track.
 */
private object PreviewOnTrackSelected : (LanguageTrack?) -> Unit {
	override fun invoke(track: LanguageTrack?) {
	}
}
