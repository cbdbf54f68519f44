/*
 * Pairs an EventType with an optional value for events sent from the cast view. The one-argument
 * constructor leaves the value null.
 */
package fi.welnevik.cast;

public class UserEvent {
    public UserEvent(EventType event) {
        this(event, null);
    }

    public Object getValue() {
        return value;
    }

    public enum EventType {
        TOGGLE_PLAYPAUSE,
        SEEK,
        CAPTIONS,
        AUDIO_LANGUAGE,
        QUICK_SWITCH,
        NEXT_EPISODE_START,
        NEXT_EPISODE_SKIP,
        NEXT_EPISODE_CANCEL,
        FINISH
    }

    public UserEvent(EventType event, Object value) {
        this.event = event;
        this.value = value;
    }

    public EventType event;
    /**
     * Untyped, so a consumer must cast it according to the event.
     */
    public Object value;
}
