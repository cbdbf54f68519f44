/*
 * A language track's purpose; LanguageTrack defaults to DEFAULT.
 */
package se.tv4.nordicplayer.state

enum class LanguageTrackPurpose {
    DEFAULT,
    DESCRIBES_MUSIC_AND_SOUND,
}
