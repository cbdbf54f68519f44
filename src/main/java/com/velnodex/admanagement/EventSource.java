/*
 * Passes each payload to every registered listener, wrapped in one new Event per dispatch. The
 * copy-on-write set lets listeners join or leave during a dispatch without disturbing the
 * iteration in progress.
 */
package com.velnodex.admanagement;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventSource<P> {
    public final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet();


    public final void dispatch(final Object payload) {
        Event event = new Event(payload);
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            EventListener listener = (EventListener)iterator.next();
            listener.handle(event);
        }

    }
}
