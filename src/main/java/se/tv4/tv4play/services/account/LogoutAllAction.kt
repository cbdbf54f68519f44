package se.tv4.tv4play.services.account

interface LogoutAllAction {
    /**
     * Takes an access token; failures of the server call still log out locally.
     */
    suspend fun logoutAll(accessToken: String)
}
