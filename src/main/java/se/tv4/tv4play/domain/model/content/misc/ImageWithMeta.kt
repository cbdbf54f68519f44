package se.tv4.tv4play.domain.model.content.misc

/**
 * An image with the blur hash shown while it loads and its muted background colour (hex).
 */
data class ImageWithMeta(
    override val url: String,
    val blurHash: String?,
    val backgroundColor: String?,
) : Image {
    /** The blur hash under the name the player's load-error screen reads. */
    val blurhash512: String?
        get() = blurHash

    /** The muted background colour as a colour int, null when there is none. */
    val dominantColor: Int?
        get() = backgroundColor?.let { android.graphics.Color.parseColor(it) }

    /** The same colour int, under the name the page cards read. */
    val color: Int?
        get() = dominantColor
}
