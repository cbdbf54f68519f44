package fi.welnevik.cast

/**
 * Cast message with a nullable type and a UhdCapable flag that defaults to false.
 */
data class UhdCapableMessage(private val type: String?, val value: Boolean = false) : CastMessage {
    override fun getType() = type
}
