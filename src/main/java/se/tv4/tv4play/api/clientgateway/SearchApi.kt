/*
 * Declares searches over sport events, programs, pages, clips and mixed assets, plus search
 * history and popular searches.
 */
package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.search.model.SearchResult

/**
 * All search variants share PaginationInput.
 */
interface SearchApi {
    suspend fun searchSportEvents(query: String, paginationInput: PaginationInput): SearchResult<SportEvent>
    /**
     * limit caps the entries; the flag narrows them to movies and series.
     */
    suspend fun getSearchHistory(limit: Int, onlyMoviesAndSeries: Boolean): List<Asset>
    /**
     * Each typed search returns a SearchResult of its own item type, so the variants differ mainly
     * in that type.
     */
    suspend fun searchPrograms(queryString: String, pagination: PaginationInput): SearchResult<ProgramAsset>
    /**
     * Adds an entry of the given type and returns the history that results, capped by limit as in
     * getSearchHistory.
     */
    suspend fun addSearchHistory(query: String, type: SearchHistoryType, limit: Int): List<Asset>
    suspend fun searchPages(queryString: String, pagination: PaginationInput): SearchResult<Page>
    /**
     * Returns the history as left after clearing.
     */
    suspend fun clearSearchHistory(): List<Asset>
    /**
     * Unlike the typed searches, it returns assets of any kind and takes the extra showDidYouMean
     * flag.
     */
    suspend fun searchWithFilter(queryString: String, pagination: PaginationInput, showDidYouMean: Boolean): SearchResult<Asset>
    suspend fun searchClips(queryString: String, pagination: PaginationInput): SearchResult<Clip>
    /**
     * Popular searches come back as assets, like the history, and limit caps how many.
     */
    suspend fun getPopularSearches(limit: Int): List<Asset>
}
