package se.tv4.tv4play.domain.model.content.misc

/**
 * A plain Image that carries only its URL, with data-class equality on it.
 */
data class ImageImpl(
    override val url: String,
) : Image
