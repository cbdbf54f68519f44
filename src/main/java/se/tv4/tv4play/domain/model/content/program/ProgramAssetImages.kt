package se.tv4.tv4play.domain.model.content.program

import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta

interface ProgramAssetImages {
    val image2x3Annotated: Image
    val poster2x3: Image
    val main16x9: ImageWithMeta

    /** The main 16:9 image under the name the channel sheet reads. */
    val image16x9: ImageWithMeta
        get() = main16x9
    val main16x9Annotated: Image
    val brandLogo: Image?
    val logo: Image?
}
