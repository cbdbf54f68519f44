package se.tv4.nordicplayer.ui

import se.tv4.nordicplayer.state.SubtitleSize

/**
 * Ignores every size it receives, giving previews a do-nothing size callback.
 */
private object PreviewOnSizeChanged : (SubtitleSize) -> Unit {
	override fun invoke(size: SubtitleSize) {
	}
}
