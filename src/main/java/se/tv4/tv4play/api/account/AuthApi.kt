/*
 * Declares the suspending account calls: loading a user from an access and refresh token pair,
 * exchanging a refresh token for a new access token, and logging out.
 */
package se.tv4.tv4play.api.account

import se.tv4.tv4play.domain.model.account.User

interface AuthApi {
    suspend fun loginFromToken(accessToken: String, refreshToken: String): User

    suspend fun refreshAccessToken(
        refreshToken: String,
        profileId: String?,
        isChild: Boolean
    ): String

    suspend fun logout(refreshToken: String)

    suspend fun logoutAll(refreshToken: String)
}
