package se.tv4.tv4play.api.util

/**
 * The server could not be reached or the connection broke.
 */
class NetworkException(cause: Throwable) : RemoteApiException(cause)
