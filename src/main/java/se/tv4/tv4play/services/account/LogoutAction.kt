package se.tv4.tv4play.services.account

interface LogoutAction {
    /**
     * Ends the session belonging to the given access token.
     */
    suspend fun logout(accessToken: String)
}
