package se.tv4.tv4play.domain.model.content.misc

/**
 * A label with its id, three optional texts and a hideOnPanels flag.
 */
data class Label(
    val id: String,
    val airtime: String?,
    val announcement: String?,
    val recurringBroadcast: String?,
    val hideOnPanels: Boolean,
)
