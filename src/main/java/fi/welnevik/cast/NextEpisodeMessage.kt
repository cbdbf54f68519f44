/*
 * Describes an upcoming episode as a cast message; the asset id and start countdown default to
 * zero when omitted.
 */
package fi.welnevik.cast

data class NextEpisodeMessage(
    private val type: String?,
    val assetId: Long = 0L,
    val title: String?,
    val subtitle: String?,
    val imageUrl: String?,
    val secondsToStart: Int = 0,
) : CastMessage {
    override fun getType() = type
}
