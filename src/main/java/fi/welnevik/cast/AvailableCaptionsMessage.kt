/*
 * Carries caption lists for live and on-demand content.
 */
package fi.welnevik.cast

data class AvailableCaptionsMessage(
    private val type: String?,
    val liveCaptions: List<Caption>?,
    val vodCaptions: List<Caption>?
) : CastMessage {
    override fun getType() = type

    /**
     * The live list wins unless it is null, even when empty; otherwise the on-demand list is
     * returned.
     */
    val captions: List<Caption>?
        get() = liveCaptions ?: vodCaptions

    data class Caption(
        val type: String?,
        val name: String?,
        val locale: String?
    )
}
