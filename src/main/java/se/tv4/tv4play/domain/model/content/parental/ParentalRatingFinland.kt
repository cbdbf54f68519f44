package se.tv4.tv4play.domain.model.content.parental

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Finnish age restriction code ("S", "7", "12", "16", "18") and the reasons for it.
 */
@Parcelize
data class ParentalRatingFinland(
    val code: String?,
    val reasons: List<ParentalRestrictionReasonType>?,
) : Parcelable
