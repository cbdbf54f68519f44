/*
 * A RemoteApiException that also keeps the failed call's HTTP status code.
 */
package se.tv4.tv4play.api.util

class HttpException(val statusCode: Int, cause: Throwable) : RemoteApiException(cause) {
    companion object
}
