/*
 * Declares fetching a list of recommended program assets, with no arguments.
 */
package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.program.ProgramAsset

interface RecommendationApi {
    suspend fun fetchProgramRecommendations(): List<ProgramAsset>
}
