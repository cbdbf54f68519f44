/*
 * Reports which ad clip started, with index and total defaulting to zero.
 */
package fi.welnevik.cast

data class AdBreakClipStartedMessage(
    private val type: String?,
    val index: Int = 0,
    val total: Int = 0
) : CastMessage {
    override fun getType() = type
}
