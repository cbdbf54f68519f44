package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fi.welnevik.R
import se.tv4.nordicplayer.state.LanguageTracks

/**
 * Row content for the language button: an icon followed by the selected subtitle and audio labels.
 */
@Composable
private fun RowScope.LanguageButtonLabel(
	tracks: LanguageTracks?,
	shortNames: Boolean,
) {
			val selectedLanguages = mutableListOf<String>()
			// The subtitle entry is added before audio, so the joined text always lists subtitles
			// first.
			val subtitleLabel = tracks?.selectedSubtitleLanguage?.let { it.languageTrackLabel(shortNames) }
			subtitleLabel?.let {
				selectedLanguages.add("${stringResource(R.string.language__subtitles)}: $it")
			}
			val audioLabel = tracks?.selectedAudioLanguage?.let { it.languageTrackLabel(shortNames) }
			audioLabel?.let {
				selectedLanguages.add("${stringResource(R.string.language__audio_text)}: $it")
			}
			// Outline icon when no subtitle is selected and none are available; otherwise the
			// filled icon appears only while a subtitle is selected.
			val iconId = if (subtitleLabel == null && tracks?.subtitleLanguages.isNullOrEmpty()) {
				R.drawable.language_icon
			} else {
				if (subtitleLabel != null) {
					R.drawable.language_icon_fill
				} else {
					R.drawable.language_icon
				}
			}
			Icon(
				painter = painterResource(iconId),
				contentDescription = null,
			)
			Text(
				text =
					if (selectedLanguages.isEmpty()) {
						// With neither label present, the "off" text is shown; two entries are
						// joined with a comma and space.
						stringResource(R.string.language_off)
					} else {
						selectedLanguages.joinToString(", ")
					},
				modifier = Modifier.padding(start = 8.dp),
				style = MaterialTheme.typography.bodyLarge,
			)
}
