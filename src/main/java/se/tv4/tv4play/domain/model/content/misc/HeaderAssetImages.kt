package se.tv4.tv4play.domain.model.content.misc

import se.tv4.tv4play.domain.model.content.program.ProgramAssetImages

/** Images of a program's detail page header, which adds a 2:3 cover with meta. */
interface HeaderAssetImages : ProgramAssetImages {
    val image2x3: ImageWithMeta
}
