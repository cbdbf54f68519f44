package se.tv4.tv4play.services.account

import se.tv4.tv4play.domain.model.account.AccessToken

/**
 * The session's tokens: a valid access token (refreshed when near expiry), a forced refresh, and a
 * refresh that switches the session to another profile.
 */
interface AuthService {
    fun getRefreshToken(): String?

    /** A valid access token, refreshed first if it has expired or is past its half-life; null without a session. */
    suspend fun getValidAccessToken(): AccessToken?

    /** Refreshes the access token now (e.g. after the server refused it). */
    suspend fun refreshAccessToken(): AccessToken?

    /** Refreshes the access token for the given profile. */
    suspend fun refreshAccessTokenForProfile(profileId: String, isChild: Boolean): AccessToken?
}
