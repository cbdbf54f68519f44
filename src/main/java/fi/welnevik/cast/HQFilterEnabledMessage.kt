/*
 * Reports whether the HQ filter is on, defaulting to false.
 */
package fi.welnevik.cast

data class HQFilterEnabledMessage(
    private val type: String?,
    val value: Boolean = false
) : CastMessage {
    override fun getType() = type
}
