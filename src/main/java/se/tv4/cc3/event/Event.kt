package se.tv4.cc3.event

/**
 * Base of every event the sender's components emit; [type] names the event (e.g. "sender:destroyed"), and the
 * components dispatch on it. An event can be consumed once through [getContentIfNotHandled].
 */
abstract class Event(val type: String) {
    var hasBeenHandled = false
        private set

    /**
     * Returns the event the first time and null after that.
     */
    fun getContentIfNotHandled(): Event? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return this
    }
}
