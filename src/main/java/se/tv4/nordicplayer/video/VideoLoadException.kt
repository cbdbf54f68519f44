package se.tv4.nordicplayer.video

/**
 * A play request the playback API refused; errorDetails says why (ErrorType) and for which asset.
 */
class VideoLoadException(
    val errorDetails: VideoLoadErrorDetails,
    cause: Throwable?,
) : Exception(errorDetails.message ?: errorDetails.errorCode ?: errorDetails.errorType?.name, cause)
