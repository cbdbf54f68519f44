package se.tv4.tv4play.domain.model.content.parental

data class ParentalRatingSweden(
    val ageRecommendation: Int?,
    val suitableForChildren: Boolean,
)
