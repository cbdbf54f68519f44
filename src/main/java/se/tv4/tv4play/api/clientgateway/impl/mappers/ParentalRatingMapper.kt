/*
 * Turns the gateway's parental rating fragment into the domain rating, keeping the Swedish and
 * Finnish parts separate. A country part is null when the fragment lacks it. A null Finnish reason
 * list stays null instead of becoming empty.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.parental.ParentalRatingFinland
import se.tv4.tv4play.domain.model.content.parental.ParentalRatingSweden
import se.tv4.tv4play.domain.model.content.parental.ParentalRestrictionReasonType
import se.tv4.tv4play.gatewayapi.graphql.type.ParentalRatingReasonFinland
import se.tv4.tv4play.gatewayapi.graphql.fragment.ParentalRating as ParentalRatingDto

/**
 * Finnish reasons the client does not know (UNKNOWN__) are dropped.
 */
fun ParentalRatingDto.toParentalRating(): ParentalRating =
    ParentalRating(
        sweden = sweden?.let { ParentalRatingSweden(it.ageRecommendation, it.suitableForChildren) },
        finland = finland?.let { finland ->
            ParentalRatingFinland(
                finland.ageRestriction,
                finland.reason?.mapNotNull { reason ->
                    when (reason) {
                        ParentalRatingReasonFinland.VIOLENCE -> ParentalRestrictionReasonType.VIOLENCE
                        // The gateway's SEXUAL_CONTENT is named SEX in the domain enum.
                        ParentalRatingReasonFinland.SEXUAL_CONTENT -> ParentalRestrictionReasonType.SEX
                        ParentalRatingReasonFinland.ANXIETY -> ParentalRestrictionReasonType.ANXIETY
                        ParentalRatingReasonFinland.DRUGS -> ParentalRestrictionReasonType.DRUGS
                        // Returning null here lets mapNotNull drop the entry, so a list holding
                        // only unknown reasons maps to an empty list.
                        ParentalRatingReasonFinland.UNKNOWN__ -> null
                    }
                },
            )
        },
    )
