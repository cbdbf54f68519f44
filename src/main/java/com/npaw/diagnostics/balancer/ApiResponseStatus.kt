/*
 * Describes the outcome of a settings request: Success carries the returned Settings, None is
 * neither a success nor an error, and every Error subtype carries a readable description. from
 * turns a thrown exception into one of those Error values. For HTTP failures it looks inside the
 * error body for two known error codes.
 */
package com.npaw.diagnostics.balancer

import com.npaw.balancer.models.api.Settings
import java.net.SocketException
import java.net.UnknownHostException
import retrofit2.HttpException

sealed interface ApiResponseStatus {
    class Success(val settings: Settings) : ApiResponseStatus
    object InvalidAccountCode : Error("Invalid account code")
    object UnreachableServer : Error("Could not reach the API Server, check your internet connection")
    object InvalidProfile : Error("Default profile not set, or selected profile does not exist")
    object None : ApiResponseStatus
    /**
     * Uses the exception message, or "Unknown Error" when the exception has none.
     */
    class UnknownError(throwable: Throwable) : Error(throwable.message ?: "Unknown Error")
    class HttpError(code: Int) : Error("HTTP Error $code")
    class HttpErrorWithBody(code: Int, bodyString: String) : Error("HTTP Error $code: $bodyString")
    class SocketError(socketException: SocketException) : Error("Check your internet connection: ${socketException.message ?: "Socket Exception"}")

    sealed class Error(val description: String) : ApiResponseStatus

    companion object {
        fun from(throwable: Throwable): Error {
            return when (throwable) {
                is SocketException -> SocketError(throwable)
                is UnknownHostException -> UnreachableServer
                is HttpException -> {
                    val code = throwable.code()
                    // The body is read once into a string and reused for both checks; for example,
                    // HTTP 404 with body "not found" falls through to the description "HTTP Error
                    // 404: not found".
                    val errorBody = throwable.response()?.errorBody()?.string()
                    if (errorBody == null) {
                        HttpError(code)
                    } else if (code == 400 && errorBody.contains("ERROR_INVALID_ACCOUNT")) {
                        InvalidAccountCode
                    } else if (code == 500 && errorBody.contains("ERROR_CONFIGURATION_NOT_FOUND")) {
                        InvalidProfile
                    } else {
                        HttpErrorWithBody(code, errorBody)
                    }
                }
                else -> UnknownError(throwable)
            }
        }
    }
}
