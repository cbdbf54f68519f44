/*
 * Implements HeaderAssetImages with seven image slots. image2x3 and main16x9 carry metadata as
 * ImageWithMeta, while logo and brandLogo alone may be null.
 */
package se.tv4.tv4play.domain.model.content.movie

import se.tv4.tv4play.domain.model.content.misc.HeaderAssetImages
import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta

data class MovieImagesWithCdpContent(
    override val image2x3: ImageWithMeta,
    override val poster2x3: Image,
    override val image2x3Annotated: Image,
    override val logo: Image?,
    override val main16x9: ImageWithMeta,
    override val main16x9Annotated: Image,
    override val brandLogo: Image?,
) : HeaderAssetImages
