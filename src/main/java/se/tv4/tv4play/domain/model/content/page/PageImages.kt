package se.tv4.tv4play.domain.model.content.page

import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta

/** A page's images: a regular page has a 16:9 image and a logo, a static page a 4:3 image. */
data class PageImages(
    val image16x9: ImageWithMeta? = null,
    val logo: Image? = null,
    val image4x3: ImageWithMeta? = null,
    val background: ImageWithMeta? = image16x9,
) {
    /** The image a page card shows. */
    val image: ImageWithMeta? get() = image16x9 ?: image4x3
}
