package se.tv4.tv4play.services.account

interface LogoutAllAction {
    /**
     * Takes an access token; the outcome comes back as a Result.
     */
    suspend fun logoutAll(accessToken: String): Result<Unit>
}
