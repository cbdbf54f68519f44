// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

/** Receives the events a session, request or poll dispatches. */
public interface EventListener<P> {
    void handle(Event<P> event);
}
