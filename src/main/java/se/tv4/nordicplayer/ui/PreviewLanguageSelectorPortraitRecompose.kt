/*
 * Composable with no parameters that only calls PreviewLanguageSelectorPortrait.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable


@Composable
internal fun PreviewLanguageSelectorPortraitRecompose() {
    PreviewLanguageSelectorPortrait()
}
