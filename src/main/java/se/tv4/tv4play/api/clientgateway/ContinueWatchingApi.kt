package se.tv4.tv4play.api.clientgateway

interface ContinueWatchingApi {
    suspend fun getContinueWatching(accountId: String): List<ContinueWatchingDto>
    /**
     * Reports the removal as a Boolean rather than returning the updated list.
     */
    suspend fun removeContinueWatching(assetId: String): Boolean
}
