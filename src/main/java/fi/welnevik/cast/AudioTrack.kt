/*
 * Describes one audio track; trackId defaults to zero and other fields are nullable.
 */
package fi.welnevik.cast

data class AudioTrack(
    val trackId: Long = 0,
    val trackContentType: String?,
    val type: String?,
    val name: String?,
    val language: String?,
    val locale: String?
)
