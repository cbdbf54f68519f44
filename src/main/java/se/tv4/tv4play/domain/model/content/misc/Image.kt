package se.tv4.tv4play.domain.model.content.misc

/**
 * An image by its URL (a template the image proxy fills with the size).
 */
interface Image {
    val url: String
}
