package se.tv4.tv4play.domain.model.content.misc

/**
 * An image with the blur hash shown while it loads and its muted background colour (hex).
 */
data class ImageWithMeta(
    override val url: String,
    val blurHash: String?,
    val backgroundColor: String?,
) : Image {
    /** The muted background colour as a colour int, null when there is none. */
    val color: Int?
        get() = backgroundColor?.let { android.graphics.Color.parseColor(it) }
}
