package se.tv4.cc3.dto.cc3

/**
 * Selects a text track; a null id turns subtitles off.
 */
data class ChangeTrack(
    val trackId: Long?
) : SendableCastMessage {
    val type: String = "changeTrack"
}
