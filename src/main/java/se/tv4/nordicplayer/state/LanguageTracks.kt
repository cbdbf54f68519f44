package se.tv4.nordicplayer.state

/**
 * Holds all the available and selected languages.
 *
 * This data class represents the current state of available audio and subtitle
 * language tracks, as well as the currently selected ones.
 *
 * @property audioLanguages List of available audio language tracks that can be selected
 * @property subtitleLanguages List of available subtitle language tracks that can be selected
 * @property selectedAudioLanguage Currently selected audio language track, or null if none selected
 * @property selectedSubtitleLanguage Currently selected subtitle language track, or null if none selected
 * @property selectedSubtitleSize Currently selected subtitle size preference, or null if none set
 */
data class LanguageTracks(
    val audioLanguages: List<LanguageTrack>,
    val subtitleLanguages: List<LanguageTrack>,
    val selectedAudioLanguage: LanguageTrack?,
    val selectedSubtitleLanguage: LanguageTrack?,
    val selectedSubtitleSize: SubtitleSize?,
)
