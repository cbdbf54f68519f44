package se.tv4.tv4play.services.util

/**
 * State of a resource made for the UI (an activation code, a QR code bitmap): being made, ready
 * with its content, or failed with a message and cause.
 */
sealed class ResourceState<T> {
    class Loading<T> : ResourceState<T>()

    data class Ready<T>(val content: T) : ResourceState<T>()

    data class Error<T>(val message: String?, val cause: Throwable?) : ResourceState<T>()
}
