/*
 * Wraps LanguageButton as a composable lambda, holding its click callback, possibly null tracks,
 * modifier and enabled flag until invoked.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.state.LanguageTracks

private class LanguageButtonContent(
	private val onClick: () -> Unit,
	private val tracks: LanguageTracks?,
	private val modifier: Modifier,
	private val enabled: Boolean,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		LanguageButton(onClick, tracks, modifier, enabled)
	}
}
