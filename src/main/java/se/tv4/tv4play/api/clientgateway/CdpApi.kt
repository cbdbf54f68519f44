package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.series.SortOrder

interface CdpApi {
    suspend fun fetchContent(id: String, fetchTracks: Boolean): ExtrasResponse
    /**
     * Callers that omit pageSize get pages of 16. sortOrder is optional.
     */
    suspend fun fetchContentPage(id: String, page: Int, pageSize: Int = 16, sortOrder: SortOrder? = null): ContentPageResponse
}
