package se.tv4.tv4play.services.tracking.impression

import se.tv4.tv4play.services.tracking.events.ImpressionEvent

/**
 * Remembers the impressions a screen has already tracked, so an item that stays visible while
 * the list scrolls is reported once. Events are compared by value; [clear] starts over, e.g.
 * when the page is reloaded.
 */
class ImpressionCache {
    private val tracked = HashSet<ImpressionEvent>()

    /** Returns the impressions not seen before, in order, and remembers them. */
    @Synchronized
    fun filterNewImpressions(impressions: List<ImpressionEvent>): List<ImpressionEvent> =
        impressions.filter { tracked.add(it) }

    @Synchronized
    fun clear() {
        tracked.clear()
    }
}
