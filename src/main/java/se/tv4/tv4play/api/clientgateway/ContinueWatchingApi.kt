package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent

interface ContinueWatchingApi {
    /**
     * Marks the asset as seen and returns the next continue-watching entry, if any.
     */
    suspend fun markAsSeen(assetId: String): ContinueWatchingContent.ContinueWatchingItem?
    /**
     * Reports the removal as a Boolean rather than returning the updated list.
     */
    suspend fun removeContinueWatching(assetId: String): Boolean
}
