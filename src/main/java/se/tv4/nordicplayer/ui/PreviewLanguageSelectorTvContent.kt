/*
 * Shows the portrait preview with LocalUiType provided as UiType.TV for everything composed
 * inside.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Composable

@Composable
internal fun PreviewLanguageSelectorTvContent() {
    CompositionLocalProvider(LocalUiType provides UiType.TV) {
        PreviewLanguageSelectorPortrait()
    }
}
