/*
 * One receiver track: its numeric id, display name and language.
 */
package se.tv4.cc3.dto.cc3

data class MediaTrack(
    val id: Long,
    val name: String,
    val language: String
)
