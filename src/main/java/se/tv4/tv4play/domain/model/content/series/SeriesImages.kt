/*
 * Holds a series' image set for ProgramAssetImages: required 2x3 and 16x9 images, with only
 * main16x9 carrying metadata, plus an optional brand logo and logo.
 */
package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.program.ProgramAssetImages

data class SeriesImages(
    override val image2x3Annotated: ImageImpl,
    override val poster2x3: ImageImpl,
    override val main16x9: ImageWithMeta,
    override val main16x9Annotated: ImageImpl,
    override val brandLogo: ImageImpl?,
    override val logo: ImageImpl?
) : ProgramAssetImages
