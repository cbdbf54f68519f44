package se.tv4.tv4play.domain.model.content.sport

import se.tv4.tv4play.domain.model.content.misc.HeaderAssetImages
import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta

/** Images of a sport event; its 2:3 poster (with meta) doubles as the detail page header cover. */
data class SportEventImages(
    override val main16x9: ImageWithMeta,
    override val main16x9Annotated: ImageImpl,
    override val image2x3Annotated: ImageImpl,
    override val poster2x3: ImageWithMeta,
    override val logo: ImageImpl?,
    override val brandLogo: ImageImpl?,
) : HeaderAssetImages {
    override val image2x3: ImageWithMeta
        get() = poster2x3
}
