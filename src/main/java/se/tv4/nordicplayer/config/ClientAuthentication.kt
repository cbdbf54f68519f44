package se.tv4.nordicplayer.config

public interface ClientAuthentication {
    /**
     * Does not suspend, so it can be called outside a coroutine. It takes no refresh flag; null when
     * no user is logged in.
     */
    public fun getAuthToken(): String?

    /**
     * Returns a valid authentication token, or null when there is none. If [forceRefreshAccessToken]
     * is true the token should be refreshed before it is returned.
     */
    public suspend fun refreshToken(forceRefreshAccessToken: Boolean): String?
}
