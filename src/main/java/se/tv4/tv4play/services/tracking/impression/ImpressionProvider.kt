package se.tv4.tv4play.services.tracking.impression

import se.tv4.tv4play.services.tracking.events.ImpressionEvent

/**
 * A view holder whose item can be seen on screen; the visible holders' impressions are collected
 * and tracked (see RecyclerView.getVisibleImpressions).
 */
interface ImpressionProvider {
    /** Null or empty when the holder is not bound to anything tracked. */
    fun getImpressions(): List<ImpressionEvent>?
}
