/*
 * Holds an event name and its metadata map, both fixed at construction; FiamReporter reads the
 * metadata when handling TRACK_STATE events.
 */
package fi.welnevik.analytics;

import java.util.Map;

/**
 * The package-private constructor means only code in this package creates instances, and the map
 * is kept as the same reference it was given.
 */
public class PageViewEvent {
    private String eventName;
    private Map<AnalyticsManager.AnalyticsMetadata, Object> metadata;

    PageViewEvent(String eventName, Map<AnalyticsManager.AnalyticsMetadata, Object> metadata) {
        this.eventName = eventName;
        this.metadata = metadata;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<AnalyticsManager.AnalyticsMetadata, Object> getMetadata() {
        return metadata;
    }
}
