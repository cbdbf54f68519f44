package se.tv4.tv4play.services.tracking.events

/**
 * The campaign parameters of the link that opened the app (utm_source, utm_campaign, ...).
 */
data class UtmParameters(
    val source: String?,
    val campaign: String?,
    val medium: String?,
    val term: String?,
    val content: String?,
    val id: String?,
)
