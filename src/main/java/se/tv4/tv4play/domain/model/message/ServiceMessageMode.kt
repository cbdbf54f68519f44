package se.tv4.tv4play.domain.model.message

/** A FALLBACK message is shown while the app runs on its fallback page; REGULAR ones otherwise. */
enum class ServiceMessageMode {
    REGULAR,
    FALLBACK,
}
