package se.tv4.tv4play.services.util

/**
 * Loading carries no data. Failure keeps its message and error. Only Success data passes through
 * transform.
 */
fun <T, R> RequestState<T>.mapState(
    transform: (T) -> R,
): RequestState<R> = when (this) {
    is RequestState.Loading -> RequestState.Loading()
    is RequestState.Success ->
        RequestState.Success(
            transform.invoke(this.data),
        )
    is RequestState.Failure ->
        RequestState.Failure(
            message = this.message,
            error = this.error,
        )
}
