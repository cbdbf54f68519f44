/*
 * Builds the tap handler for a single panel. It chooses a click event for tracking, then returns a
 * closure that tracks the event and opens either the page or the program. It returns null when the
 * panel is neither a link nor linked to an id.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.ui.mobile.page.createAssetMetaData

fun createClickAction(
    panel: SinglePanel,
    panelMetaData: PanelMetaData?,
    trackingManager: TrackingManager,
    onProgramAssetClick: (SinglePanel) -> Unit,
    onPageAssetClick: (SinglePanel, ClickEvent?, Any?) -> Unit
): (() -> Unit)? {
    val assetMetaData = panelMetaData?.let { data -> data.createAssetMetaData(panel.linkAsset) }
    // Prefer the linked asset's click event, otherwise fall back to the panel's own one
    val parentClickEvent: ClickEvent? =
        if (assetMetaData != null) assetMetaData.toClickEvent() else panelMetaData?.toClickEvent()

    return when {
        // showAsLink is checked first, so a panel that is also linked to an id still goes to the
        // page callback.
        panel.showAsLink -> {
            {
                parentClickEvent?.let { trackingManager.trackEvent(it) }
                onPageAssetClick(panel, parentClickEvent, null)
            }
        }

        panel.hasLinkedId -> {
            {
                // Tracking runs before navigation. Without metadata no event is tracked, but the
                // callback still fires.
                parentClickEvent?.let { trackingManager.trackEvent(it) }
                onProgramAssetClick(panel)
            }
        }

        else -> null
    }
}
