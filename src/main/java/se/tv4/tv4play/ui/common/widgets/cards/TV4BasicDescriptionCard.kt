/*
 * A tappable image card built on a FrameLayout: the constructor inflates the card layout into
 * itself, then reads the cardSize and cardImageRatio XML attributes, which override the
 * constructor defaults. applyStyle turns the current imageRatio into a press-scale animator and an
 * image aspect ratio. update fills in the image, label and more button, and reapplies the style so
 * that ratio changes made in code take effect. It also attaches whichever callbacks are set at
 * that moment.
 */
package se.tv4.tv4play.ui.common.widgets.cards

import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import fi.welnevik.R
import kotlin.jvm.JvmOverloads
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.util.device.isPhone
import se.tv4.tv4play.ui.common.widgets.labels.TV4LabelParams
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.Tv4BasicImageCardBinding

/**
 * If attachToRoot is false, the inflated layout is not added to this view by inflate. cardSize and
 * imageRatio are mutable, so they can change after construction and be picked up by the next
 * update.
 */
class TV4BasicDescriptionCard @JvmOverloads constructor(context: Context, val attributeSet: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0, attachToRoot: Boolean = true, var cardSize: TV4BasicDescriptionCardSize = TV4BasicDescriptionCardSize.STANDARD, var imageRatio: TV4BasicDescriptionCardRatio = TV4BasicDescriptionCardRatio.REGULAR) :
    FrameLayout(context, attributeSet, defStyleAttr, defStyleRes) {
    private val binding: Tv4BasicImageCardBinding
    var onCardClicked: (() -> Unit)? = null
    var onCardLongClicked: ((View) -> Unit)? = null
    var onCardMoreButtonClicked: ((View) -> Unit)? = null
    /**
     * Non-null with a no-op default, so the focus listener can call it without a null check.
     */
    var onCardFocusChange: (Boolean) -> Unit = {}
    /**
     * Exposes the inflated root, which carries the click, focus and state-list animator setup.
     */
    val bindingRoot: View

    fun applyStyle() {
        // Traced through the branches: HIGH on a phone gives the small animator, HIGH elsewhere
        // gives the medium one, and REGULAR always gives the large one.
        val res = if (imageRatio == TV4BasicDescriptionCardRatio.HIGH) {
            if (context.isPhone()) {
                R.animator.scale_selector_animator_small
            } else if (imageRatio == TV4BasicDescriptionCardRatio.HIGH) {
                R.animator.scale_selector_animator_medium
            } else {
                R.animator.scale_selector_animator_large
            }
        } else {
            if (imageRatio == TV4BasicDescriptionCardRatio.HIGH) {
                R.animator.scale_selector_animator_medium
            } else {
                R.animator.scale_selector_animator_large
            }
        }
        val animator = AnimatorInflater.loadStateListAnimator(context, res)
        binding.root.stateListAnimator = animator
        // If the image's params are not ConstraintLayout params, the aspect ratio is left
        // unchanged.
        val params = binding.basicCardImage.layoutParams as? ConstraintLayout.LayoutParams
        params?.dimensionRatio = imageRatio.ratio
    }

    private fun bindStyles(attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(attrs, se.tv4.tv4playtab.R.styleable.TV4BasicDescriptionCard, 0, 0).apply {
            try {
                // Index 1 holds the card size, index 0 the image ratio
                val cardSize = when (getInt(R.styleable.TV4BasicDescriptionCard_cardSize, -1)) {
                    0 -> TV4BasicDescriptionCardSize.STANDARD
                    1 -> TV4BasicDescriptionCardSize.STRETCH
                    3 -> TV4BasicDescriptionCardSize.LARGE
                    else -> null
                }
                if (cardSize != null) this@TV4BasicDescriptionCard.cardSize = cardSize

                val ratio = when (getInt(R.styleable.TV4BasicDescriptionCard_cardImageRatio, -1)) {
                    0 -> TV4BasicDescriptionCardRatio.REGULAR
                    1 -> TV4BasicDescriptionCardRatio.HIGH
                    else -> null
                }
                if (ratio != null) imageRatio = ratio
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading throws.
                recycle()
            }
            // Runs after recycling so the animator and ratio reflect any XML overrides.
            applyStyle()
        }
    }

    fun update(
        imageUrl: String? = null,
        displayMoreButton: Boolean = false,
        labelParams: TV4LabelParams? = null,
        displayLabel: Boolean = true
    ) {
        applyStyle()
        if (imageUrl != null) {
            ImageRender.loadRoundedCorners(
                context,
                binding.basicCardImage,
                imageUrl,
                ContextCompat.getDrawable(binding.root.context, R.drawable.tv4_custom_cards_placeholder),
                R.dimen.corner_radius_normal
            )
        } else {
            // Clears any image left from an earlier bind when no URL is given.
            binding.basicCardImage.setImageResource(0)
        }
        if (displayLabel && labelParams != null) {
            binding.label.bindLabel(labelParams)
        } else {
            binding.label.hide()
        }
        if (displayMoreButton) {
            binding.moreButton.show()
            // Only the listener set at the moment of this call is wired. If
            // onCardMoreButtonClicked is null, any earlier click listener on the button stays in
            // place.
            onCardMoreButtonClicked?.let { listener ->
                binding.moreButton.setOnClickListener { view -> listener(view) }
            }
        } else {
            binding.moreButton.hide()
        }
        // Only STRETCH replaces the root's layout params, with full width and content height.
        // Other sizes keep whatever params the root already has.
        if (cardSize == TV4BasicDescriptionCardSize.STRETCH) binding.root.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        binding.cardProgress.hide()

        // Click and long-click callbacks are also captured now. A callback assigned after update
        // is not wired until the next update.
        onCardClicked?.let { listener ->
            binding.root.setOnClickListener { listener() }
        }
        onCardLongClicked?.let { listener ->
            binding.root.setOnLongClickListener { view ->
                listener(view)
                // Returning true consumes the long press.
                true
            }
        }
        // This lambda reads onCardFocusChange on each focus event, so reassigning it takes effect
        // without calling update again.
        binding.root.setOnFocusChangeListener { _, hasFocus ->
            onCardFocusChange(hasFocus)
        }
    }

    init {
        // binding is assigned here rather than at its declaration, so it must be set before
        // bindStyles, which calls applyStyle and uses binding.
        binding = Tv4BasicImageCardBinding.inflate(LayoutInflater.from(context), this, attachToRoot)
        bindingRoot = binding.root
        bindStyles(attributeSet)
    }

    enum class TV4BasicDescriptionCardRatio(val ratio: String) {
        /**
         * The strings are ConstraintLayout dimensionRatio values in width:height form, so HIGH is
         * portrait and REGULAR is widescreen.
         */
        HIGH("2:3"),
        REGULAR("16:9")
    }

    enum class TV4BasicDescriptionCardSize {
        STANDARD, STRETCH, LARGE
    }
}
