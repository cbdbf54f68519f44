/*
 * Asks the receiver to switch to the audio track with this id.
 */
package se.tv4.cc3.dto.cc3

data class ChangeAudioTrack(
    val trackId: Long
) : SendableCastMessage {
    val type: String = "changeAudioTrack"
}
