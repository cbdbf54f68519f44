package se.tv4.cc3.event

/**
 * Base class for emitting [Event] subclasses to registered listeners.
 *
 * Listeners stay registered until they're removed, so it's important that listeners are removed
 * when they're no longer needed.
 *
 * @param T The type of listener
 */
abstract class Listenable<T> {
    var listeners: MutableSet<T> = mutableSetOf()

    /**
     * Backed by a set, so adding the same listener twice keeps one entry.
     */
    fun addListener(listener: T) {
        listeners.add(listener)
    }

    /**
     * Removing an unregistered listener does nothing.
     */
    fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    internal abstract fun <E : Event> emit(event: E);
}
