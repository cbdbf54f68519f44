/*
 * Holds a series' image set for HeaderAssetImages. Beyond SeriesImages' fields it adds image2x3,
 * so both image2x3 and main16x9 carry metadata, while logo and brandLogo may be null.
 */
package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.domain.model.content.misc.HeaderAssetImages
import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta

data class SeriesImagesWithCdpContent(
    override val image2x3: ImageWithMeta,
    override val poster2x3: ImageImpl,
    override val image2x3Annotated: ImageImpl,
    override val logo: ImageImpl?,
    override val main16x9: ImageWithMeta,
    override val main16x9Annotated: ImageImpl,
    override val brandLogo: ImageImpl?
) : HeaderAssetImages
