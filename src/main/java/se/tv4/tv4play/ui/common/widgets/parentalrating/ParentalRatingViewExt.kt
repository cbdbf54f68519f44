/*
 * Turns a ParentalRating into the icon list shown by ParentalRatingView and makes the view
 * visible. Only the finland entry is read: its code picks one age icon, and each reason appends an
 * icon after it. If the rating, its finland entry or a matching code is absent, the chain yields
 * null and the view is left unchanged, not hidden.
 */
package se.tv4.tv4play.ui.common.widgets.parentalrating

import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.parental.ParentalRestrictionReasonType
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show

/** Applies the Finnish age restriction of [rating] to this view. Other markets are not handled. */
fun ParentalRatingView.applyAgeRule(rating: ParentalRating?): Unit? = rating
    ?.finland?.run {
        when (code) {
            "T" -> ParentalRatingView.RestrictionType.ALL_AGES_SWEDEN
            "S" -> ParentalRatingView.RestrictionType.ALL_AGES_FINLAND
            "7" -> ParentalRatingView.RestrictionType.PLUS_7_AGE
            "12" -> ParentalRatingView.RestrictionType.PLUS_12_AGE
            "16" -> ParentalRatingView.RestrictionType.PLUS_16_AGE
            "18" -> ParentalRatingView.RestrictionType.PLUS_18_AGE
            else -> null
        }?.let { listOf(it) }?.run {
            // The age icon comes first, then the reasons in their given order, and null reasons
            // add nothing. For code "12" with reasons VIOLENCE and DRUGS the list is PLUS_12_AGE,
            // VIOLENCE, INTOXICANTS.
            ParentalRatingView.AgeRule.Restriction(
                this + reasons?.map {
                    // Used as an expression without an else branch, so it must cover every
                    // ParentalRestrictionReasonType value to compile.
                    when (it) {
                        ParentalRestrictionReasonType.VIOLENCE -> ParentalRatingView.RestrictionType.VIOLENCE
                        ParentalRestrictionReasonType.ANXIETY -> ParentalRatingView.RestrictionType.ANXIETY
                        ParentalRestrictionReasonType.DRUGS -> ParentalRatingView.RestrictionType.INTOXICANTS
                        ParentalRestrictionReasonType.SEX -> ParentalRatingView.RestrictionType.SEX
                    }
                }.orEmpty()
            )
        }
    }?.let { rule ->
        restrictionAdapter.submitList(rule.reasons)
        binding.run {
            c.show()
            b.hide()
        }
        this@applyAgeRule.show()
    }
