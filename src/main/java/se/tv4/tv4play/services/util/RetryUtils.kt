package se.tv4.tv4play.services.util

import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.ServerResponseException

import kotlinx.coroutines.delay

import timber.log.Timber

/**
 * Checks if the given exception is retryable
 *
 * A given exception that can be retried may succeed if retried, for example a socket timeout
 * on unstable network conditions, whereas a non-retryable case may be, for example, authentication errors
 */
fun isRetryable(e: Throwable): Boolean {
    return when (e) {
        is ConnectTimeoutException -> true
        is SocketTimeoutException -> true
        is ServerResponseException -> true
        else -> false
    }
}

/**
 * Executes the given block with a retry strategy.
 *
 * If `block` throws a non-retryable exception the error will be thrown immediately.
 */
suspend fun <R> runWithRetries(strategy: RetryStrategy, block: () -> R): R {
    // With maxAttempts 3, block runs up to 4 times. Zero skips the loop, so block runs exactly
    // once.
    for (attempt in 0..<strategy.getMaxAttempts()) {
        try {
            return block()
        } catch (e: Exception) {
            // Other exceptions propagate at once without a delay. A Throwable that is not an
            // Exception is never caught here.
            if (!isRetryable(e)) throw e
            Timber.d(e, "Failed retry $attempt")
            delay(strategy.getDelay(attempt))
        }
    }
    // This is the final try outside the loop. Any exception it throws, retryable or not, reaches
    // the caller.
    return block()
}
