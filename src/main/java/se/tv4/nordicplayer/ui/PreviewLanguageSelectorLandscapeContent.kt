/*
 * Draws the landscape selector for tooling previews inside a dark Material color scheme with
 * typography built on the default font family. Every selection and close callback is an empty
 * lambda, so interacting with the preview changes nothing, and the modifier is left at its
 * default.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** Shows PreviewLanguageSelectorLandscape; it takes no arguments. */
@Composable
private fun PreviewLanguageSelectorLandscapeContent() {
    PreviewLanguageSelectorLandscape()
}

/** The landscape language selector over the test player's tracks. */
@Preview(showSystemUi = true)
@Composable
private fun PreviewLanguageSelectorLandscape() {
    // The !! throws if the test player's tracks flow currently holds null.
    val languageTracks = createUiTestPlayer().languageTracks.collectAsStateWithLifecycle().value!!
    MaterialTheme(colorScheme = darkColorScheme(), typography = createTypography(FontFamily.Default)) {
        LanguageSelectorLandscape(
            languageTracks = languageTracks,
            selectAudioLanguage = { },
            selectSubtitleLanguage = { },
            selectSubtitleSize = {},
            close = { },
            enabled = true,
            isTv = false,
        )
    }
}
