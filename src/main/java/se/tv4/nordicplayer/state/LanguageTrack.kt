package se.tv4.nordicplayer.state

/**
 * An audio or subtitle track by its language code; a null language means no track (subtitles off).
 */
data class LanguageTrack(
    val language: String?,
    val purpose: LanguageTrackPurpose = LanguageTrackPurpose.DEFAULT,
)
