/*
 * Custom horizontal LinearLayout that inflates its own layout and shows restriction icons through
 * ParentalRatingRestrictionAdapter. The init block wires the adapter to binding.c with a
 * horizontal LinearLayoutManager, then reads optional XML sizes and hands the icon size to the
 * adapter. Content is pushed in from outside by applyAgeRule, which submits the list to
 * restrictionAdapter.
 */
package se.tv4.tv4play.ui.common.widgets.parentalrating

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager

import fi.welnevik.R

import se.tv4.tv4play.ui.common.decoration.ListItemMarginDecoration
import se.tv4.tv4playtab.databinding.ParentalRatingViewBinding

/** View responsible for showing age restriction content ratings from both sides of the Baltic Sea. */
class ParentalRatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, 0) {

    /**
     * Inflated with this view as the parent, so the layout's views become children of this view.
     * It is declared above init so the binding already exists when init runs.
     */
    val binding: ParentalRatingViewBinding =
        ParentalRatingViewBinding.bind(LayoutInflater.from(context).inflate(R.layout.parental_rating_view, this))
    val restrictionAdapter = ParentalRatingRestrictionAdapter(ParentalRatingRestrictionAdapter.callback)

    internal abstract class AgeRule {
        data class Recommendation(val age: Int = 0, val suitableForChildren: Boolean = false) : AgeRule()

        data class Restriction(val reasons: List<RestrictionType>) : AgeRule()
    }

    /**
     * Each constant's ordinal is the identity that the adapter's diff callback compares, and icon
     * is the drawable bound to the row.
     */
    enum class RestrictionType(@DrawableRes val icon: Int) {
        ALL_AGES_SWEDEN(R.drawable.ic_parental_rating_all_ages_swedish),
        ALL_AGES_FINLAND(R.drawable.ic_parental_rating_all_ages_finnish),
        PLUS_7_AGE(R.drawable.ic_parental_rating_over_7_age),
        PLUS_12_AGE(R.drawable.ic_parental_rating_over_12_age),
        PLUS_16_AGE(R.drawable.ic_parental_rating_over_16_age),
        PLUS_18_AGE(R.drawable.ic_parental_rating_over_18_age),
        ANXIETY(R.drawable.ic_parental_rating_anxiety),
        INTOXICANTS(R.drawable.ic_parental_rating_intoxicants),
        SEX(R.drawable.ic_parental_rating_sex),
        VIOLENCE(R.drawable.ic_parental_rating_violence)
    }

    init {
        orientation = HORIZONTAL
        binding.c.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = restrictionAdapter
            addItemDecoration(
                ListItemMarginDecoration(
                    true,
                    context.resources.getDimensionPixelSize(R.dimen.spacing_2),
                    0,
                    0
                )
            )
        }
        // With attrs null the TypedArray holds no values, so both reads fall back to the -1
        // default and nothing is changed.
        context.theme.obtainStyledAttributes(
            attrs,
            se.tv4.tv4playtab.R.styleable.ParentalRatingView,
            0, 0
        ).apply {
            try {
                // Index 0: text size of the age text, index 1: size of the restriction icons
                this.getDimension(R.styleable.ParentalRatingView_ratingTextSize, -1f).takeIf { it > -1 }?.also {
                    // getDimension already returns pixels, so the unit is PX to avoid scaling the
                    // value a second time. Any value above -1, including 0, is applied.
                    binding.b.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
                }
                this.getDimensionPixelSize(R.styleable.ParentalRatingView_restrictionIconSize, -1).takeIf { it > -1 }?.also {
                    restrictionAdapter.iconSize = it
                }
            } finally {
                // Placed in finally so the TypedArray is recycled even if a read throws.
                recycle()
            }
        }
    }
}
