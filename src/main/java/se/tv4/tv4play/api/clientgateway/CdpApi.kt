/*
 * Declares fetching a program asset with its CDP content, with or without panels, and one season's
 * episodes, paged by offset and size.
 */
package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.program.ProgramAssetWithCdpContent
import se.tv4.tv4play.domain.model.content.series.SeasonWithEpisodes
import se.tv4.tv4play.domain.model.content.series.SortOrder

interface CdpApi {
    suspend fun fetchCdpProgram(assetId: String, withPanels: Boolean): ProgramAssetWithCdpContent
    /**
     * Callers that omit size get pages of 16. order is optional.
     */
    suspend fun fetchSeason(seasonId: String, offset: Int, size: Int = 16, order: SortOrder? = null): SeasonWithEpisodes
}
