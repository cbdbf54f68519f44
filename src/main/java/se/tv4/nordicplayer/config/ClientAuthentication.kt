package se.tv4.nordicplayer.config

public interface ClientAuthentication {
    /**
     * Does not suspend, so it can be called outside a coroutine. It takes no refresh flag.
     */
    public fun currentAuthToken(): String

    /**
     * Returns the authentication token. If [forceRefresh] is true the token should be
     * refreshed before it is returned.
     */
    public suspend fun authToken(forceRefresh: Boolean): String
}
