package se.tv4.tv4play.services.account

interface MobileLoginAction {
    /**
     * Signs in with the tokens the login page handed over, retrying up to [maxAttempts] times
     * [retryDelay] ms apart; true when the user is set.
     */
    suspend fun loginFromToken(accessToken: String, refreshToken: String, maxAttempts: Int, retryDelay: Long): Boolean
}
