package fi.welnevik.analytics;

/** One event on the older app's analytics stream: what kind of tracking it asks for and the event it carries. */
public class AnalyticsEvent<T> {
    public enum EventType {
        TRACK_STATE, TRACK_USER_ACTION, TRACK_ACTION, TRACK_PLAY
    }

    private final EventType type;
    private final T value;

    public AnalyticsEvent(EventType type, T value) {
        this.type = type;
        this.value = value;
    }

    public EventType getType() {
        return type;
    }

    public T getValue() {
        return value;
    }
}
