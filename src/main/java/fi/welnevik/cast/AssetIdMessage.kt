/*
 * Carries an asset id as a cast message, with a default of zero.
 */
package fi.welnevik.cast

data class AssetIdMessage(
    private val type: String?,
    val value: Long = 0
) : CastMessage {
    override fun getType() = type
}
