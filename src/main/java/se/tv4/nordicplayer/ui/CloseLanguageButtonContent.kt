/*
 * Wraps CloseLanguageButton as a composable lambda, storing its callback and modifier until
 * invoked.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class CloseLanguageButtonContent(
	private val onClose: () -> Unit,
	private val modifier: Modifier,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		CloseLanguageButton(onClose, modifier)
	}
}
