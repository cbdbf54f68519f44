package se.tv4.nordicplayer.analytics.youbora

import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import se.tv4.nordicplayer.util.errorMessageOf
import se.tv4.nordicplayer.util.errorUriOf
import se.tv4.nordicplayer.util.httpStatusCode
import java.io.IOException

/**
 * Rewraps an exception that carries an HTTP status code as an [InvalidResponseCodeException]
 * whose message and body describe that status. Other exceptions are returned unchanged.
 */
internal fun Exception.toHttpException(): Exception {
    val statusCode = httpStatusCode
    // Built before the null check, so it reads "HTTP null" when there is no status code, but it is
    // then never used.
    val message = "HTTP $statusCode: ${errorMessageOf(this)}"
    return if (statusCode != null) {
        // Reuse an InvalidResponseCodeException from the cause chain to keep its response code,
        // headers and DataSpec. Only the message and body are replaced.
        val realCause = seekCauseOfType<InvalidResponseCodeException>(this)
        if (realCause != null) {
            InvalidResponseCodeException(
                realCause.responseCode,
                message,
                realCause.cause as? IOException,
                realCause.headerFields,
                realCause.dataSpec,
                message.toByteArray()
            )
        } else {
            // Without such a cause, the DataSpec falls back to a placeholder under the reserved
            // .invalid domain.
            InvalidResponseCodeException(
                statusCode,
                message,
                seekCauseOfType<IOException>(this),
                emptyMap(),
                DataSpec(errorUriOf(this) ?: Uri.parse("https://dataspect.empty.invalid")),
                message.toByteArray()
            )
        }
    } else {
        this
    }
}

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var lastErrorMessage: String
