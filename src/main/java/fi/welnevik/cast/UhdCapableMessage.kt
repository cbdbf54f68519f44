package fi.welnevik.cast

/**
 * Defaults to false, so a message without a value reads as not UHD capable.
 */
data class UhdCapableMessage(override val type: String?, val value: Boolean = false) : CastMessage
