package se.tv4.tv4play.api.clientgateway

interface PanelApi {
    /**
     * Takes two separate limits, limit and eventLimit, in one panel request.
     */
    suspend fun getPanel(id: String, limit: Int, eventLimit: Int): PanelGatewayDto
}
