package se.tv4.nordicplayer.util

import android.net.Uri
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import retrofit2.HttpException

/** HTTP 401: the request's token was refused. */
fun isUnauthorizedCode(code: Int): Boolean = code == 401

/** The HTTP status of the failed request in the error's cause chain, or null when none failed that way. */
fun errorStatusCode(error: Throwable): Int? =
    error.findCause<HttpDataSource.InvalidResponseCodeException>()?.responseCode

/** The URI of the failed data source request in the error's cause chain. */
fun errorUri(error: Throwable): Uri? =
    error.findCause<HttpDataSource.HttpDataSourceException>()?.dataSpec?.uri

/** Whether the player error is one of media3's I/O (network and source) errors. */
fun isIoError(error: PlaybackException): Boolean =
    error.errorCode in PlaybackException.ERROR_CODE_IO_UNSPECIFIED until PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED

/** The body of the failed HTTP response in the error's cause chain, else the error's own message. */
fun Throwable.errorText(): String? =
    findCause<HttpDataSource.InvalidResponseCodeException>()?.responseBody?.decodeToString() ?: message
