package se.tv4.tv4play.domain.model.content.parental

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Age rating of a title per market; a market without a rating is null.
 */
@Parcelize
data class ParentalRating(
    val sweden: ParentalRatingSweden?,
    val finland: ParentalRatingFinland?,
) : Parcelable
