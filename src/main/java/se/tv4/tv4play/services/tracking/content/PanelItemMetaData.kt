package se.tv4.tv4play.services.tracking.content

import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.ImpressionEvent

/**
 * Tracking metadata of something shown in a panel (the panel itself or one of its assets).
 */
abstract class PanelItemMetaData {
    abstract fun toClickEvent(): ClickEvent

    abstract fun toImpressionEvent(): ImpressionEvent
}
