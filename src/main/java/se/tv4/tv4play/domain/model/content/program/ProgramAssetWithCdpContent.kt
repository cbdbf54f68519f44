/*
 * Program asset that carries optional CDP content and narrows images to HeaderAssetImages.
 * Swapping a clips panel returns an updated asset.
 */
package se.tv4.tv4play.domain.model.content.program

import se.tv4.tv4play.domain.model.content.misc.HeaderAssetImages
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel

interface ProgramAssetWithCdpContent : ProgramAsset {

    val cdpContent: ProgramAssetCdpContent?

    override val images: HeaderAssetImages

    fun withClipsPanel(panel: ClipsPanel): ProgramAssetWithCdpContent

}
