package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable

/**
 * Composable lambda showing PreviewLanguageSelectorLandscape; it takes no arguments, so one object
 * suffices.
 */
private object PreviewLanguageSelectorLandscapeContent : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		PreviewLanguageSelectorLandscape()
	}
}
