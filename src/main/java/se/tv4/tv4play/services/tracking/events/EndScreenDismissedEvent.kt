package se.tv4.tv4play.services.tracking.events

/**
 * Sent when the end screen's recommendation is passed over; it carries the same five keys as the
 * other end-screen events.
 */
data class EndScreenDismissedEvent(
    override val playerSessionId: String?,
    override val contentMediaId: String?,
    override val recommendedMediaId: String?,
    override val playerEndTitle: String? = null,
) : EndScreenEvent(playerSessionId, playerEndTitle, recommendedMediaId, contentMediaId) {
    override fun eventName(): String = "player_end_dismiss"
}
