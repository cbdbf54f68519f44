package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta

/** A single panel's own landscape and portrait images, and the image of what it links to. */
data class SinglePanelImages(
    val image16x9: ImageWithMeta?,
    val image2x3: ImageWithMeta?,
    val image4x3: Image?,
)
