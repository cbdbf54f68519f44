package se.tv4.tv4play.api.util

/**
 * Failure of a remote call (backend answer, network or response parsing), as the api layer hands it on.
 */
open class RemoteApiException : Exception {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
