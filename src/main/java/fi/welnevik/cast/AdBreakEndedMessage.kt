/*
 * Signals that an ad break ended; value defaults to true when absent.
 */
package fi.welnevik.cast

data class AdBreakEndedMessage(
    private val type: String?,
    val value: Boolean = true
) : CastMessage {
    override fun getType() = type
}
