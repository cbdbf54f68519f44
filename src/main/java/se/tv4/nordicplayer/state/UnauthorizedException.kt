package se.tv4.nordicplayer.state

/**
 * The playback API refused the user's token (HTTP 401 or an UNAUTHORIZED error code).
 */
class UnauthorizedException(cause: Throwable) : Exception(cause.message, cause)
