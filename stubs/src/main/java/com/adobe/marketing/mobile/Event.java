// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile;

import androidx.annotation.NonNull;
import java.util.HashMap;
import java.util.Map;

public final class Event {
    private final String name;
    private final String type;
    private final String source;
    private final Map<String, Object> eventData;

    private Event(String name, String type, String source, Map<String, Object> eventData) {
        this.name = name;
        this.type = type;
        this.source = source;
        this.eventData = eventData;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public Map<String, Object> getEventData() {
        return eventData;
    }

    @Override
    public String toString() {
        return "Event{name=" + name + ", type=" + type + ", source=" + source + ", data=" + eventData + "}";
    }

    public static class Builder {
        private final String name;
        private final String type;
        private final String source;
        private Map<String, Object> eventData;

        public Builder(@NonNull String name, @NonNull String type, @NonNull String source) {
            this.name = name;
            this.type = type;
            this.source = source;
        }

        @NonNull
        public Builder setEventData(Map<String, Object> data) {
            // This stub keeps a shallow, mutable copy of the map. The Adobe SDK stores an
            // immutable deep clone, so later changes to nested maps by the caller do not reach the
            // event there.
            eventData = data == null ? null : new HashMap<>(data);
            return this;
        }

        @NonNull
        public Event build() {
            return new Event(name, type, source, eventData);
        }
    }
}
