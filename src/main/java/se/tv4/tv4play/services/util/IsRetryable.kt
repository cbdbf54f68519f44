package se.tv4.tv4play.services.util

import se.tv4.tv4play.api.util.HttpException
import se.tv4.tv4play.api.util.NetworkException

/**
 * A network failure or a server error (5xx) may pass on a retry; other failures, such as a refused
 * token (401), will not.
 */
fun Throwable.isRetryable(): Boolean =
    this is NetworkException || (this is HttpException && statusCode >= 500)
