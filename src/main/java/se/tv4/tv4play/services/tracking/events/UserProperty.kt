package se.tv4.tv4play.services.tracking.events

/** A user property the analytics keep for every later event, e.g. the active profile's id. */
interface UserProperty {
    val key: String
    val value: String
}
