/*
 * Content of a fallback page: an optional title and description plus four optional item rows, all
 * null by default.
 */
package se.tv4.tv4play.domain.model.content.fallback

data class FallbackPage(
    val title: String? = null,
    val description: String? = null,
    val news: List<FallbackPageRowItem>? = null,
    val programs: List<FallbackPageRowItem>? = null,
    val sports: List<FallbackPageRowItem>? = null,
    val channels: List<FallbackPageRowItem>? = null,
)
