/*
 * Describes a recommended program as one of three kinds (movie, series or sport event), each a
 * data class under a sealed, Parcelable base. The base holds the fields all kinds share: asset id,
 * title, two background image URLs, logo URL, description, and a nullable trailer URL and parental
 * rating. Each kind repeats those fields as overrides, passes them to the base constructor, and
 * then adds its own details. Because the base is sealed, a when over the three kinds needs no else
 * branch.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

/**
 * A new shared field must be added in three places: this constructor, each subclass as an
 * override, and each subclass's super call as a named argument. For example, a series with assetId
 * "s1" and primaryAssetId "p9" reports "p9", while a movie with assetId "m1" reports "m1".
 */
@Parcelize
sealed class RecommendedProgramAsset(
    open val assetId: String,
    open val title: String,
    open val background16x9ImageUrl: String,
    open val background2x3ImageUrl: String,
    open val logoImageUrl: String,
    open val description: String,
    open val trailerUrl: String?,
    open val parentalRating: ParentalRating?,
) : Parcelable {
    // Falls back to the asset id; series carry their own.
    open val primaryAssetId: String get() = assetId

    /** None of the recommended kinds is an episode, so there is no episode number. */
    val episodeNumber: Int? get() = null

    /**
     * Movies keep the base primaryAssetId, which reads assetId, so the two are always equal.
     */
    data class RecommendedMovie(
        override val assetId: String,
        override val title: String,
        override val background16x9ImageUrl: String,
        override val background2x3ImageUrl: String,
        override val logoImageUrl: String,
        override val description: String,
        override val trailerUrl: String?,
        override val parentalRating: ParentalRating?,
        val genres: List<String>,
        val productionCountries: List<String>,
        val productionYear: String?,
    ) : RecommendedProgramAsset(
        assetId = assetId,
        title = title,
        background16x9ImageUrl = background16x9ImageUrl,
        background2x3ImageUrl = background2x3ImageUrl,
        logoImageUrl = logoImageUrl,
        description = description,
        trailerUrl = trailerUrl,
        parentalRating = parentalRating
    )

    /**
     * The only kind with its own primaryAssetId, which may differ from assetId;
     * numberOfAvailableSeasons may be null.
     */
    data class RecommendedSeries(
        override val assetId: String,
        override val title: String,
        override val background16x9ImageUrl: String,
        override val background2x3ImageUrl: String,
        override val logoImageUrl: String,
        override val description: String,
        override val trailerUrl: String?,
        override val parentalRating: ParentalRating?,
        override val primaryAssetId: String,
        val numberOfAvailableSeasons: Int?,
    ) : RecommendedProgramAsset(
        assetId = assetId,
        title = title,
        background16x9ImageUrl = background16x9ImageUrl,
        background2x3ImageUrl = background2x3ImageUrl,
        logoImageUrl = logoImageUrl,
        description = description,
        trailerUrl = trailerUrl,
        parentalRating = parentalRating
    )

    /**
     * Keeps the base primaryAssetId, so it always equals assetId. League, round and arena are
     * nullable extras. As primary-constructor properties they take part in the generated equals,
     * hashCode and copy, so two events with the same assetId but different rounds are not equal.
     */
    data class RecommendedSportEvent(
        override val assetId: String,
        override val title: String,
        override val background16x9ImageUrl: String,
        override val background2x3ImageUrl: String,
        override val logoImageUrl: String,
        override val description: String,
        override val trailerUrl: String?,
        override val parentalRating: ParentalRating?,
        val league: String?,
        val round: String?,
        val arena: String?,
    ) : RecommendedProgramAsset(
        assetId = assetId,
        title = title,
        background16x9ImageUrl = background16x9ImageUrl,
        background2x3ImageUrl = background2x3ImageUrl,
        logoImageUrl = logoImageUrl,
        description = description,
        trailerUrl = trailerUrl,
        parentalRating = parentalRating
    )
}
