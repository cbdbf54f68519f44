package se.tv4.tv4play.api.clientgateway

interface RecommendationApi {
    suspend fun getRecommendations(): RecommendationsResponse
}
