package se.tv4.tv4play.services.account

interface MobileLoginAction {
    /**
     * The result is untyped Any?, so callers have to cast it.
     */
    suspend fun login(username: String, password: String, version: Int, timestamp: Long): Any?
}
