package events;

import fi.welnevik.analytics.AnalyticsManager;

import java.util.Map;

/** A playback start on the older app's analytics stream, with its metadata as passed. */
public class PlayEvent {
    private final Map<AnalyticsManager.AnalyticsMetadata, Object> metadata;

    public PlayEvent(Map<AnalyticsManager.AnalyticsMetadata, Object> metadata) {
        this.metadata = metadata;
    }

    public Map<AnalyticsManager.AnalyticsMetadata, Object> metadata() {
        return metadata;
    }
}
