package se.tv4.tv4play.domain.model.content.misc

/**
 * Length of a video: whole seconds and the short readable form the backend gives (e.g. "1 h 5 min").
 */
data class Duration(
    val seconds: Int,
    val value: String,
)
