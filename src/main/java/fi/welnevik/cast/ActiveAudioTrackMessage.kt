/*
 * Carries the currently selected audio track, or null, as a cast message.
 */
package fi.welnevik.cast

data class ActiveAudioTrackMessage(
    private val type: String?,
    val value: AudioTrack?
) : CastMessage {
    override fun getType() = type
}
