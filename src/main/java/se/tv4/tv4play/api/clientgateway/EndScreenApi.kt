package se.tv4.tv4play.api.clientgateway

interface EndScreenApi {
    /**
     * The result is non-null, so a missing end screen cannot be signalled with null.
     */
    suspend fun getEndScreen(id: String): EndScreenGatewayDto
}
