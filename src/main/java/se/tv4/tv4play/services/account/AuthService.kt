package se.tv4.tv4play.services.account

/**
 * Session calls return Result<Unit>; login returns an untyped Any?.
 */
interface AuthService {
    val accessToken: String?

    suspend fun refreshSession(): Result<Unit>
    suspend fun logoutSession(): Result<Unit>
    suspend fun loginWithCredentials(credentials: String, flag: Boolean): Any?
}
