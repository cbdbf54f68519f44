package se.tv4.tv4play.services.tracking.events

/**
 * The user id the trackers tag events with; [ClearUserId] removes it.
 */
sealed class UserId(val value: String?) {
    class SetUserId(value: String) : UserId(value)

    object ClearUserId : UserId(null)
}
