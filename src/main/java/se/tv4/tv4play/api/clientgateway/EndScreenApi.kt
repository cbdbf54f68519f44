package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation

interface EndScreenApi {
    /**
     * Null when the response has no end screen at all.
     */
    suspend fun getEndScreen(id: String): EndScreenRecommendation?
}
