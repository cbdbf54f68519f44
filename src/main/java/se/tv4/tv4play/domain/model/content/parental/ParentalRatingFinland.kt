package se.tv4.tv4play.domain.model.content.parental

/**
 * Finnish age restriction code ("S", "7", "12", "16", "18") and the reasons for it.
 */
data class ParentalRatingFinland(
    val code: String?,
    val reasons: List<ParentalRestrictionReasonType>?,
)
