package se.tv4.tv4play.domain.model.content.parental

/**
 * Age rating of a title per market; a market without a rating is null.
 */
data class ParentalRating(
    val sweden: ParentalRatingSweden?,
    val finland: ParentalRatingFinland?,
)
