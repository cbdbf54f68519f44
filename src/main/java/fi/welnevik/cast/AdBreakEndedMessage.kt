package fi.welnevik.cast

/**
 * value defaults to true when the caller does not supply it.
 */
data class AdBreakEndedMessage(
    override val type: String?,
    val value: Boolean = true
) : CastMessage
