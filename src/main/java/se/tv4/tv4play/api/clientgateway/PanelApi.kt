package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.panel.Panel

interface PanelApi {
    /**
     * One page of a panel's items: offset and limit count items within the panel.
     */
    suspend fun getPanel(id: String, offset: Int, limit: Int): Panel
}
