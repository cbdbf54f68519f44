package se.tv4.tv4play.domain.model.notification

/** How a notification center message is shown; every inbox message is a plain card. */
enum class NotificationCenterCardType {
    DEFAULT
}
