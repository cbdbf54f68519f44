/*
 * Ranks notifications by type so that sorting with this comparator puts the most urgent types
 * first.
 */
package se.tv4.tv4play.services.reno

import se.tv4.tv4play.api.reno.dtos.RenoNotification

class NotificationPriorityComparator : Comparator<RenoNotification> {
    override fun compare(a: RenoNotification, b: RenoNotification): Int {
        val priorityA = priority(a.type)
        val priorityB = priority(b.type)
        return priorityA.compareTo(priorityB)
    }

    /**
     * Every unrecognised type shares rank 3, so a stable sort keeps those in their given order.
     */
    private fun priority(type: String): Int {
        return when (type) {
            "LOGOUT_ALL" -> 0
            "SUBSCRIPTION_CHANGED" -> 1
            "PROFILES_CHANGED" -> 2
            else -> 3
        }
    }
}
