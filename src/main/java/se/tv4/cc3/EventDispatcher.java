/*
 * Consumer that casts each accepted value to Event and forwards it to the held Sender through one
 * of two static Sender methods, chosen by kind.
 */
package se.tv4.cc3;

import androidx.core.util.Consumer;

import se.tv4.cc3.event.Event;

public final class EventDispatcher implements Consumer {
    public final int kind;
    public final Sender sender;

    public EventDispatcher(Sender sender, int kind) {
        this.kind = kind;
        this.sender = sender;
    }

    @Override
    public final void accept(Object value) {
        Event event = (Event) value;
        // Only kind 0 takes the device manager path; every other value goes to the session
        // manager.
        switch (this.kind) {
            case 0:
                Sender.forwardDeviceManagerEvent(this.sender, event);
                return;
            default:
                Sender.forwardSessionManagerEvent(this.sender, event);
                return;
        }
    }
}
