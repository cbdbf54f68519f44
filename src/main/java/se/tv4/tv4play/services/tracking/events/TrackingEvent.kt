package se.tv4.tv4play.services.tracking.events

import android.os.Bundle
import se.tv4.tv4play.services.tracking.util.putTruncatedString

sealed class TrackingEvent : AnyEvent {
    /**
     * A user action: the action is the event name; category, label and value describe what was
     * acted on (e.g. a link and where it leads).
     */
    data class Action(
        val category: String,
        val label: String,
        val value: String,
        val action: String,
    ) : TrackingEvent() {
        override fun eventName(): String = action

        override fun toBundle(): Bundle = Bundle().apply {
            putTruncatedString("category", category)
            putTruncatedString("label", label)
            putTruncatedString("value", value)
        }
    }
}
