/*
 * Adds an OAuth bearer token to outgoing OkHttp requests and retries once with a refreshed token
 * when the server answers 401. Tokens come from AuthService through runBlocking, so the OkHttp
 * calling thread waits while a token is fetched or refreshed.
 */
package se.tv4.tv4play.app.networking

import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.AccessToken
import se.tv4.tv4play.services.account.AuthService
import timber.log.Timber

class AuthHeaderInterceptor(
    private val authService: AuthService
) :
    Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        chain as RealInterceptorChain

        val request = chain.request()

        // Bail if Authorization header was explicitly set
        if (request.header("Authorization") != null) {
            return chain.proceed(request)
        }

        // Only RemoteApiException is caught, which turns into a null token; any other exception
        // propagates out of intercept.
        val accessToken: AccessToken? = runBlocking {
            try {
                authService.getValidAccessToken()
            } catch (e: RemoteApiException) {
                Timber.e(e, "Failed to get valid access token")
                null
            }
        }

        // Without a token the request still goes out, just unauthenticated.
        if (accessToken == null) {
            return chain.proceed(request)
        }

        val response: Response = chain.proceed(request.withAuthHeader(accessToken))
        when (response.code) {
            401 -> {
                // The 401 response is closed before proceeding again so that its connection and
                // body are released.
                response.close()

                val newAccessToken = runBlocking {
                    try {
                        authService.refreshAccessToken()
                    } catch (e: RemoteApiException) {
                        Timber.e(e, "Failed to refresh access token")
                        null
                    }
                }

                // The retry happens only once and its result is returned as is, even if it is
                // another 401. A failed refresh sends the request without a token.
                return if (newAccessToken != null) {
                    chain.proceed(request.withAuthHeader(newAccessToken))
                } else {
                    chain.proceed(request)
                }
            }
            else -> return response
        }
    }

    companion object {
        /**
         * header() replaces any existing value, and entitlements ["a", "b"] become "a,b".
         */
        fun Request.withAuthHeader(token: AccessToken): Request {
            return newBuilder()
                .apply {
                    header("Authorization", "Bearer ${token.accessToken}")
                    token.entitlements?.let { entitlements ->
                        header("user-entitlements", entitlements.joinToString(","))
                    }
                }
                .build()
        }
    }
}
