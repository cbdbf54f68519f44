package se.tv4.tv4play.services.tracking.content

import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.ImpressionEvent

/**
 * Metadata related to a panel.
 *
 * @property pageName The title of the page this panel belongs to
 * @property panelId The panel id
 * @property panelTitle The panel title
 * @property panelRowIndex The row index of the panel on the page it belongs to
 */
data class PanelMetaData(
    val pageName: String,
    val panelId: String? = null,
    val panelTitle: String? = null,
    val panelRowIndex: Int = -1,
) : PanelItemMetaData() {
    /**
     * Creates a simple [PanelMetaData] instance without a panel id and with a [panelRowIndex] value
     * of -1.
     *
     * @param pageName The title of the page the panel belongs to
     * @param panelTitle The panel title
     */
    constructor(pageName: String, panelTitle: String?) : this(pageName, null, panelTitle, -1)

    /**
     * Sends panelRowIndex unchanged. ClickEvent adds one to it when building the bundle.
     */
    override fun toClickEvent(): ClickEvent {
        return ClickEvent.PanelClickEvent(
            pageName = pageName,
            panelId = panelId,
            panelTitle = panelTitle,
            panelRowIndex = panelRowIndex,
        )
    }

    /**
     * Same four fields as toClickEvent, so the panel is reported the same way in both events.
     */
    override fun toImpressionEvent(): ImpressionEvent {
        return ImpressionEvent.PanelImpressionEvent(
            pageName = pageName,
            panelId = panelId,
            panelTitle = panelTitle,
            panelRowIndex = panelRowIndex,
        )
    }
}
