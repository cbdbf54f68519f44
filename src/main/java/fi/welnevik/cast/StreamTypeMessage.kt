package fi.welnevik.cast

/**
 * A message without a value is treated as a buffered stream.
 */
data class StreamTypeMessage(override val type: String?, val value: StreamType = StreamType.BUFFERED) : CastMessage {
    enum class StreamType { BUFFERED, LIVE }
}
