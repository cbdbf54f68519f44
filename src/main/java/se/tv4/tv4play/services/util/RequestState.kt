package se.tv4.tv4play.services.util

/**
 * State of a request as shown to the UI: loading, its data, or its failure.
 */
sealed class RequestState<T> {
    class Loading<T> : RequestState<T>()

    data class Success<T>(val data: T) : RequestState<T>()

    data class Failure<T>(val message: String?, val error: Throwable?) : RequestState<T>()
}
