/*
 * Swedish rating: a nullable age recommendation and whether the title suits children.
 */
package se.tv4.tv4play.domain.model.content.parental

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ParentalRatingSweden(
    val ageRecommendation: Int?,
    val suitableForChildren: Boolean,
) : Parcelable
