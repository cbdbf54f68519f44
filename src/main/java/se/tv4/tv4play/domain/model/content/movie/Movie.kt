/*
 * Combines the program, playable, favorite and recommended asset contracts into one movie type,
 * then narrows images to ProgramAssetImages and adds label, duration, production countries and
 * year. Because the interface is sealed, its implementations must sit in the same module and
 * package, so a `when` over a Movie can be exhaustive. Overrides such as isLive and publishedAt
 * are redeclared here, so implementations supply them.
 */
package se.tv4.tv4play.domain.model.content.movie

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.misc.Country
import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.Duration
import se.tv4.tv4play.domain.model.content.misc.Label
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAssetImages
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset

sealed interface Movie :
    ProgramAsset,
    PlayableAsset,
    FavoriteAsset,
    RecommendedAsset {
    val label: Label?
    val duration: Duration?
    override val images: ProgramAssetImages
    val productionCountries: List<Country>
    /**
     * A nullable string, so no numeric format or range is enforced here.
     */
    val productionYear: String?
    override val parentalRating: ParentalRating?
    override val isLive: Boolean
    override val trailer: String?
    override val publishedAt: DateTime?
    override val isTimeRestricted: Boolean
}
