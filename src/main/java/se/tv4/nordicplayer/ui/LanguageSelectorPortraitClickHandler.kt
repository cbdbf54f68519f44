/*
 * Invoking it simply calls the stored onClick, with no extra work.
 */
package se.tv4.nordicplayer.ui

private class LanguageSelectorPortraitClickHandler(
	private val onClick: () -> Unit,
) : () -> Unit {
	override fun invoke() {
		onClick()
	}
}
