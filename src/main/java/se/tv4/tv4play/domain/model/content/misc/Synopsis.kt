package se.tv4.tv4play.domain.model.content.misc

/**
 * Synopsis in three forms; text is always present and is the fallback for both readers.
 */
data class Synopsis(
    val text: String,
    val brief: String?,
    val extended: String?,
)
