/*
 * Groups a rating system, descriptors, optional age rating and product-placement flag.
 */
package se.tv4.nordicplayer.video

data class ContentRating(
    val system: String,
    val descriptors: List<String>,
    val ageRating: String?,
    val isProductPlacement: Boolean,
)
