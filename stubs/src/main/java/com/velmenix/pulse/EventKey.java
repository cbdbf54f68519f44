// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Key of a tracker set: the event type (EventNameKey adds the custom event's name). */
class EventKey {
    public final EventType type;

    public EventKey(EventType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((EventKey) obj).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
