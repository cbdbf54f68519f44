package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType

/**
 * All search variants share PaginationInput. Only addSearchHistory and clearSearchHistory may
 * return null.
 */
interface SearchApi {
    suspend fun searchContent(query: String, pagination: PaginationInput): SearchResultDto
    suspend fun getSearchHistory(limit: Int): SearchHistoryConnectionDto
    suspend fun searchPrograms(q: String, pagination: PaginationInput): SearchResultDto
    suspend fun addSearchHistory(query: String, type: SearchHistoryType, limit: Int): SearchHistoryItemDto?
    suspend fun searchSeries(q: String, pagination: PaginationInput): SearchResultDto
    /**
     * id picks one history entry, while all is a separate flag for clearing the whole history.
     */
    suspend fun clearSearchHistory(id: Int, all: Boolean): String?
    suspend fun searchWithFilter(query: String, pagination: PaginationInput, filtered: Boolean): SearchResultDto
    suspend fun searchAutocomplete(q: String, pagination: PaginationInput): SearchResultDto
    suspend fun getPopularSearches(): PopularSearchesConnectionDto
}
