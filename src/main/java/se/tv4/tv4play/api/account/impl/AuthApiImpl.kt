/*
 * Implements AuthApi over two REST clients. User lookup and logout go through authRestApi with a
 * Bearer header, and token refresh goes through oauthRestApi. Each call catches any exception and
 * rethrows it converted by toRemoteApiException.
 */
package se.tv4.tv4play.api.account.impl

import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.account.impl.dtos.RefreshAccessTokenRequestDto
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.app.util.ClientIdentity
import se.tv4.tv4play.domain.model.account.User

class AuthApiImpl(
    private val authRestApi: AuthRestApi,
    private val oauthRestApi: OauthRestApi,
    private val clientIdentity: ClientIdentity
) : AuthApi {

    /**
     * Fetches the user with the access token, then maps it with a null session id, keeping both
     * tokens in the session.
     */
    override suspend fun loginFromToken(accessToken: String, refreshToken: String): User = try {
        val userDto = authRestApi.getUser("Bearer $accessToken")
        toUser(accessToken, refreshToken, null, userDto)
    } catch (e: Exception) {
        throw e.toRemoteApiException()
    }

    override suspend fun refreshAccessToken(
        refreshToken: String,
        profileId: String?,
        isChild: Boolean
    ): String = try {
        // Positional arguments must follow the DTO's order: client id, refresh token, profile id,
        // child flag.
        val body = RefreshAccessTokenRequestDto(
            clientIdentity.clientName,
            refreshToken,
            profileId,
            isChild
        )
        // Returns only the accessToken field of the response.
        oauthRestApi.refreshAccessToken(body).accessToken
    } catch (e: Exception) {
        throw e.toRemoteApiException()
    }

    override suspend fun logout(refreshToken: String) {
        try {
            // The refresh token, not an access token, is sent as the Bearer credential here.
            authRestApi.logout("Bearer $refreshToken")
        } catch (e: Exception) {
            throw e.toRemoteApiException()
        }
    }

    override suspend fun logoutAll(refreshToken: String) {
        try {
            // Works like logout, but calls the logoutAll endpoint.
            authRestApi.logoutAll("Bearer $refreshToken")
        } catch (e: Exception) {
            throw e.toRemoteApiException()
        }
    }
}
