/*
 * Contract for a series, combining the program, favorite and recommendation roles with a label,
 * season count and parental rating. It redeclares images, seasonId and isDownloadable with their
 * ProgramAsset types, so one member set satisfies all parents.
 */
package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.misc.Label
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAssetImages
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset

interface Series : ProgramAsset, FavoriteAsset, RecommendedAsset {
    val label: Label?
    val numberOfSeasons: Int

    override val images: ProgramAssetImages

    val parentalRating: ParentalRating?

    override val seasonId: String?

    val subtitle: String?

    override val isDownloadable: Boolean
}
