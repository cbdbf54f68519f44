/*
 * Holds a title and subtitle, either of which may be null, as a cast message.
 */
package fi.welnevik.cast

data class MediaInformationMessage(
    private val type: String?,
    val title: String?,
    val subtitle: String?,
) : CastMessage {
    override fun getType() = type
}
