package se.tv4.tv4play.api.clientgateway

interface PersonalizedMediaApi {
    suspend fun getPersonalizedMedia(id: String): MediaResponse
}
