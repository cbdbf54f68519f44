package se.tv4.nordicplayer.state

/**
 * Custom exception for playback errors.
 *
 * @property errorCode Optional error code for categorizing the error
 * @property metadata Additional metadata relevant to the error
 * @property fatal Whether this error is fatal
 */
class PlaybackException(
    message: String,
    cause: Throwable? = null,
    val errorCode: String? = null,
    val metadata: Map<String, Any> = emptyMap(),
    val fatal: Boolean = false,
    val impactsAds: Boolean = false,
) : Exception("$errorCode: $message", cause) {
    /**
     * Empty companion lets extension functions be declared as members of
     * PlaybackException.Companion.
     */
    companion object
}
