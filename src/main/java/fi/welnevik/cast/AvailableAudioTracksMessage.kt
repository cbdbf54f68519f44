/*
 * Carries the list of available audio tracks, which may be null.
 */
package fi.welnevik.cast

data class AvailableAudioTracksMessage(
    private val type: String?,
    val value: List<AudioTrack>?
) : CastMessage {
    override fun getType() = type
}
