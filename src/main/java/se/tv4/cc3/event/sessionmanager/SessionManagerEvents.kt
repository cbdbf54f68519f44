/*
 * Session-manager event type strings; toString returns that string, which each event class hands
 * to Event.
 */
package se.tv4.cc3.event.sessionmanager

enum class SessionManagerEvents(val event: String) {
    ConnectionStateChanged("sessionmanager:connectionstatechanged"),
    SessionEnded("sessionmanager:sessionended"),
    SessionStarted("sessionmanager:sessionstarted");

    override fun toString() = event
}
