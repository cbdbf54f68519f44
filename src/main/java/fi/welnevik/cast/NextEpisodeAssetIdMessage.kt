/*
 * Wraps a single next-episode asset id, which defaults to zero, as a cast message.
 */
package fi.welnevik.cast

data class NextEpisodeAssetIdMessage(
    private val type: String?,
    val value: Long = 0L
) : CastMessage {
    override fun getType() = type
}
