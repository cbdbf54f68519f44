package se.tv4.tv4play.api.util

/**
 * Failure of a Firebase call (remote config load), as the api layer hands it on.
 */
class FirebaseApiException(message: String, cause: Throwable?) : RemoteApiException(message, cause)
