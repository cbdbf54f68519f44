/*
 * Turns Apollo GraphQL responses and Apollo, Retrofit or I/O failures into RemoteApiException
 * values, logging each through Timber. unwrapData throws when data is missing and only warns on
 * partial errors, while toRemoteApiException maps caught exceptions by type.
 */
package se.tv4.tv4play.api.util

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.ApolloNetworkException
import java.io.IOException
import retrofit2.HttpException as RetrofitHttpException
import timber.log.Timber

@Suppress("EXPERIMENTAL_API_USAGE")
fun ApolloResponse<*>.joinErrorMessages(): String? = this.errors?.map { it.message }?.distinct()?.joinToString()

fun logError(e: RemoteApiException) = Timber.e(e, "Unexpected response")

@Suppress("EXPERIMENTAL_API_USAGE")
fun <D : Operation.Data> ApolloResponse<D>.unwrapData(): D {
    val data = this.data

    when {
        // Checked before the bare null case so that the thrown message carries the server's error
        // texts.
        data == null && hasErrors() -> {
            val e = RemoteApiException("Empty response with errors ${joinErrorMessages()}")
            logError(e)
            throw e
        }

        data == null -> {
            val e = RemoteApiException("Empty response")
            logError(e)
            throw e
        }

        // Data is present but partial errors were reported
        hasErrors() ->
            Timber.w(
                RemoteApiException("Response with errors ${joinErrorMessages()}"),
                "Error response")
    }

    return data
}

/** Convert Apollo/Retrofit/kotlin exception to RemoteApiException **/
fun Exception.toRemoteApiException(): RemoteApiException {
    // The first matching branch wins, and any type not listed is wrapped as a plain
    // RemoteApiException.
    val remoteApiException = when (this) {
        is ApolloHttpException -> HttpException(statusCode, this)
        is ApolloNetworkException -> NetworkException(this)
        is RetrofitHttpException -> HttpException(code(), this)
        is IOException -> NetworkException(this)
        else -> RemoteApiException(this)
    }

    Timber.e(remoteApiException, "Remote api error")
    return remoteApiException
}
