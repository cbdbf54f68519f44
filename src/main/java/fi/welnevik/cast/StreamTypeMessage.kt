package fi.welnevik.cast

/**
 * Cast message with a nullable type and a stream type that is BUFFERED unless LIVE is given.
 */
data class StreamTypeMessage(private val type: String?, val value: StreamType = StreamType.BUFFERED) : CastMessage {
    override fun getType() = type
    enum class StreamType { BUFFERED, LIVE }
}
