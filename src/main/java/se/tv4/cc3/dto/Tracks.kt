/*
 * Groups the audio and text track lists with ActiveTracks; every field is null by default.
 */
package se.tv4.cc3.dto

data class Tracks(
    val allAudioTracks: List<Track>? = null,
    val allTextTracks: List<Track>? = null,
    val activeTracks: ActiveTracks? = null
)
