/*
 * Groups a headline, text and image, each of which may be null.
 */
package se.tv4.tv4play.domain.model.content.poll

data class ContestantAction(
    val headline: String?,
    val text: String?,
    val image: String?
)
