/*
 * Fills the ProgramAssetImages contract for a movie, where every image is required except
 * brandLogo and logo, which may be null.
 */
package se.tv4.tv4play.domain.model.content.movie

import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.program.ProgramAssetImages

data class MovieImages(
    override val image2x3Annotated: Image,
    override val poster2x3: Image,
    override val main16x9: ImageWithMeta,
    override val main16x9Annotated: Image,
    override val brandLogo: Image?,
    override val logo: Image?
) : ProgramAssetImages
