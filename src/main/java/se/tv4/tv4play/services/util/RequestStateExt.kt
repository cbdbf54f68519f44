package se.tv4.tv4play.services.util

import app.mapping.MappingFunction

/**
 * Loading carries no data. Failure keeps previousData untransformed. Only Success data passes
 * through transform.
 */
fun <T, R> RequestState<T>.mapState(
    transform: MappingFunction,
) = when (this) {
    is RequestState.Loading -> RequestState.Loading()
    is RequestState.Success ->
        RequestState.Success(
            transform.invoke(this.data),
        )
    is RequestState.Failure ->
        RequestState.Failure(
            error = this.error,
            previousData = this.previousData,
        )
}
