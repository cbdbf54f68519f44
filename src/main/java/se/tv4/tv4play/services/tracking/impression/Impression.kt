package se.tv4.tv4play.services.tracking.impression

import se.tv4.tv4play.services.tracking.events.ImpressionEvent

/** An impression is tracked as an [ImpressionEvent]. */
typealias Impression = ImpressionEvent
