/*
 * Images a program asset offers: 2:3 and 16:9 variants, including annotated ones, which are always
 * present, plus a brand logo and a logo that may be null.
 */
package se.tv4.tv4play.domain.model.content.program

import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta

interface ProgramAssetImages {
    val image2x3Annotated: Image
    val poster2x3: Image
    val main16x9: ImageWithMeta

    val main16x9Annotated: Image
    val brandLogo: Image?
    val logo: Image?
}
