/*
 * Reasons behind a Finnish age restriction, as ParentalRatingFinland lists them.
 */
package se.tv4.tv4play.domain.model.content.parental

enum class ParentalRestrictionReasonType {
    ANXIETY,
    DRUGS,
    SEX,
    VIOLENCE,
}
