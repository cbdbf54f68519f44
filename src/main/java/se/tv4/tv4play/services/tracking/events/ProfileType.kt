package se.tv4.tv4play.services.tracking.events

/** The kind of the active profile, as the user profile type property reports it. */
enum class ProfileType(val profileTypeName: String) {
    ADULT("adult"),
    CHILD("child"),
}
