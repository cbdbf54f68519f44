/*
 * Carries an action's event type and its metadata map; AdobeAnalytics reads both when a
 * TRACK_ACTION event arrives.
 */
package fi.welnevik.analytics;

import java.util.Map;

public class ActionEvent {

    private AnalyticsManager.AnalyticsEventType eventType;
    private Map<AnalyticsManager.AnalyticsMetadata, Object> metadata;

    /**
     * Package-private, so only this package builds these; the map is stored as given.
     */
    ActionEvent(AnalyticsManager.AnalyticsEventType eventType, Map<AnalyticsManager.AnalyticsMetadata, Object> metadata) {
        this.eventType = eventType;
        this.metadata = metadata;
    }

    public AnalyticsManager.AnalyticsEventType getEventType() {
        return eventType;
    }

    public Map<AnalyticsManager.AnalyticsMetadata, Object> getMetadata() {
        return metadata;
    }

}
