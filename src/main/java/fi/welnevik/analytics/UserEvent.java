/*
 * Holds a user event type and its metadata map, both fixed at construction.
 */
package fi.welnevik.analytics;

import java.util.Map;

/**
 * Only code in this package can construct it; the metadata map is stored as the same reference the
 * caller passed, so later changes to that map show through getMetadata.
 */
public class UserEvent {
    private AnalyticsManager.AnalyticsUserEventType eventType;
    private Map<AnalyticsManager.AnalyticsMetadata, Object> metadata;

    UserEvent(AnalyticsManager.AnalyticsUserEventType eventType, Map<AnalyticsManager.AnalyticsMetadata, Object> metadata) {
        this.eventType = eventType;
        this.metadata = metadata;
    }

    public AnalyticsManager.AnalyticsUserEventType getEventType() {
        return eventType;
    }

    public Map<AnalyticsManager.AnalyticsMetadata, Object> getMetadata() {
        return metadata;
    }
}
