/*
 * Shows a content card in one of two layouts: a regular layout shared by three sizes and a large
 * layout used only for LARGE. The init block inflates the layout once, chosen from the
 * constructor's size, before any layout attribute is read. After that, cardSize only affects the
 * width and corner radius that bindCard applies. Callers set the callback properties first, then
 * call bindCard, which reads them and installs the matching view listeners. Image loads skip a URL
 * already shown, and first-seen top margins are stored, so a reused card can be bound again
 * without stacking state.
 */
package se.tv4.tv4play.ui.common.widgets.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updateMargins
import androidx.viewbinding.ViewBinding
import fi.welnevik.R
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.util.device.isPhone
import se.tv4.tv4play.ui.common.widgets.labels.TV4LabelParams
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.Tv4FullDescriptionLargeCardBinding
import se.tv4.tv4playtab.databinding.Tv4FullDescriptionRegularCardBinding

/**
 * attachToParent is passed straight to the binding's inflate call, and cardSize picks which layout
 * is inflated.
 */
class TV4FullDescriptionCard @JvmOverloads constructor(
    context: Context,
    val attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    attachToParent: Boolean = true,
    cardSize: TV4FullDescriptionCardSize = TV4FullDescriptionCardSize.STANDARD
) : FrameLayout(context, attributeSet, defStyleAttr, defStyleRes) {

    /**
     * Holds either the regular or the large binding; bindCard branches on its runtime type, not on
     * cardSize.
     */
    private val binding: ViewBinding
    val bindingRoot: View

    /**
     * Read by bindCard for the card width and by cornerRadius; changing it after init does not
     * swap the inflated layout.
     */
    var cardSize: TV4FullDescriptionCardSize = cardSize
    /**
     * bindCard installs a root click listener only when this is non-null at bind time, so a null
     * value leaves any listener set by an earlier bind in place.
     */
    var onCardClicked: (() -> Unit)? = null
    var onCardLongClicked: ((cardView: View) -> Unit)? = null
    /**
     * Wired to moreButton only when the button is shown and this is non-null during bindCard.
     */
    var onCardMoreButtonClicked: ((cardView: View) -> Unit)? = null

    /**
     * Defaults to a no-op so bindCard can always install the focus listener without a null check.
     */
    var onCardFocusChange: (hasFocus: Boolean) -> Unit = {}
    /**
     * Last URL handed to loadCardImage, used to skip reloading the same image.
     */
    var currentImageUrl: String? = null
    /**
     * First top margin seen for each details view, so each bind starts from the layout's own
     * margin.
     */
    private val baseTopMargins = mutableMapOf<View, Int>()

    init {
        val inflater = LayoutInflater.from(context)

        // STANDARD, STRETCH and SMALL share the regular layout; only LARGE inflates the large one.
        binding = when (this.cardSize) {
            TV4FullDescriptionCardSize.STANDARD, TV4FullDescriptionCardSize.STRETCH, TV4FullDescriptionCardSize.SMALL -> {
                Tv4FullDescriptionRegularCardBinding.inflate(inflater, this, attachToParent)
            }

            TV4FullDescriptionCardSize.LARGE -> {
                Tv4FullDescriptionLargeCardBinding.inflate(inflater, this, attachToParent)
            }
        }
        bindingRoot = binding.root

        // A size given in the layout attributes overrides the constructor's size.
        context.theme.obtainStyledAttributes(attributeSet, se.tv4.tv4playtab.R.styleable.TV4FullDescriptionCard, 0, 0).run {
            try {
                // -1 is returned when the attribute is absent and matches no branch, so the
                // constructor size stays; for example, cardSize 2 in the layout gives SMALL.
                when (getInt(R.styleable.TV4FullDescriptionCard_cardSize, -1)) {
                    0 -> {
                        this@TV4FullDescriptionCard.cardSize = TV4FullDescriptionCardSize.STANDARD
                    }
                    1 -> {
                        this@TV4FullDescriptionCard.cardSize = TV4FullDescriptionCardSize.STRETCH
                    }
                    2 -> {
                        this@TV4FullDescriptionCard.cardSize = TV4FullDescriptionCardSize.SMALL
                    }
                    3 -> {
                        this@TV4FullDescriptionCard.cardSize = TV4FullDescriptionCardSize.LARGE
                    }
                }
            } finally {
                // In finally so the TypedArray is released even if reading the attribute throws.
                recycle()
            }
        }
    }

    /**
     * Returns a dimension resource id, not pixels: the large radius applies only to a LARGE card
     * on a non-phone device, and every other combination uses the normal radius.
     */
    @get:DimenRes
    private val cornerRadius: Int
        get() = if ((!context.isPhone() && cardSize == TV4FullDescriptionCardSize.LARGE)) {
            R.dimen.corner_radius_large
        } else {
            R.dimen.corner_radius_normal
        }

    /**
     * When the URL matches the last one, including null after null, it returns without reloading
     * or clearing, so rebinding the same item does not restart the image request.
     */
    private fun loadCardImage(view: ImageView, url: String?) {
        if (url == currentImageUrl) return

        currentImageUrl = url

        // A non-null URL loads with the placeholder drawable and rounded corners, while null
        // clears the view.
        if (url != null) {
            ImageRender.loadRoundedCorners(
                context = context,
                view = view,
                url = url,
                placeholderParameters = ContextCompat.getDrawable(
                    context,
                    R.drawable.tv4_custom_cards_placeholder
                ),
                cornerRadius = cornerRadius
            )
        } else ImageRender.clearImage(context, view)
    }

    /**
     * Has no same-URL check, so every bind reloads or clears the logo.
     */
    private fun loadBrandedLogo(view: ImageView, url: String?) {
        if (url != null) {
            ImageRender.loadImage(context, view, url, true)
        } else ImageRender.clearImage(context, view)
    }

    /**
     * Parameters with defaults let callers pass only what differs; the details texts show only
     * when showDetails is true.
     */
    fun bindCard(
        imageUrl: String? = null,
        showTitle: Boolean = true,
        title: String = "",
        isNews: Boolean = false,
        showDetails: Boolean = false,
        cardDetailsText: String = "",
        showProgramLabel: Boolean = false,
        labelParams: TV4LabelParams? = null,
        showMoreButton: Boolean = false,
        progress: Int? = null,
        showWaterMark: Boolean = false,
        programTitle: String = "",
        detailsTitle: String? = null,
        brandedLogoUrl: String? = null,
        isEnabled: Boolean = true
    ) {
        when (binding) {
            is Tv4FullDescriptionRegularCardBinding -> binding.apply {
                val targetView: View?

                when (cardSize) {
                    // Height always wraps content: SMALL uses the basic card width, STRETCH fills
                    // the parent, and STANDARD falls to the regular full-description width.
                    TV4FullDescriptionCardSize.SMALL -> cardContainer.layoutParams = LayoutParams(
                        resources.getDimensionPixelSize(R.dimen.tv4_basic_card_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    TV4FullDescriptionCardSize.STRETCH -> cardContainer.layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    else -> cardContainer.layoutParams = LayoutParams(
                        resources.getDimensionPixelSize(R.dimen.tv4_full_description_regular_card_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                loadCardImage(cardImage, imageUrl)
                playingWaterMark.setVisible(isSelected)

                // The title and its gradient are shown or hidden together; an empty title hides
                // both even when showTitle is true.
                if (showTitle && title.isNotEmpty()) {
                    cardTitle.setTextOrHide(title)
                    cardImageGradient.show()
                } else {
                    cardTitle.hide()
                    cardImageGradient.hide()
                }

                if (showDetails && !detailsTitle.isNullOrBlank()) {
                    cardDetailsTitle.setTextOrHide(detailsTitle)
                    // A disabled card dims the details title to 0.8 alpha and an enabled one
                    // restores it to 1.
                    cardDetailsTitle.alpha = if (isEnabled) 1f else 0.8f
                } else cardDetailsTitle.hide()

                if (showDetails && cardDetailsText.isNotBlank()) {
                    cardDetails.setTextOrHide(cardDetailsText)
                } else cardDetails.hide()

                // Resets both views to their recorded margin before the spacing step below. For
                // example, if the layout margin is 8px and an earlier bind raised it to spacing_4,
                // this puts it back to 8px first.
                listOf<View>(cardDetailsTitle, cardDetails).forEach { view ->
                    val base = baseTopMargins.getOrPut(view) { (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin }
                    view.updateLayoutParams<ConstraintLayout.LayoutParams> { updateMargins(top = base) }
                }

                // Without the title gradient the first visible details text gets a top margin.
                if (!cardImageGradient.isVisible) {
                    // Prefers cardDetailsTitle if visible, then cardDetails if visible; when
                    // neither is visible the result is null and no margin changes.
                    targetView = cardDetailsTitle.isVisible.takeIf { it }?.let { cardDetailsTitle }
                        ?: cardDetails.takeIf { it.isVisible }

                    targetView?.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        updateMargins(top = resources.getDimensionPixelSize(R.dimen.spacing_4))
                    }
                }

                // When isNews is true, the news label is used and the program label is hidden,
                // whatever showProgramLabel says.
                if (labelParams != null) {
                    if (isNews) {
                        newsLabel.bindLabel(labelParams)
                        label.hide()
                    } else if (showProgramLabel) {
                        newsLabel.hide()
                        label.bindLabel(labelParams)
                    }
                } else {
                    label.hide()
                    newsLabel.hide()
                }

                if (showMoreButton) {
                    moreButton.show()
                    onCardMoreButtonClicked?.let { clickListener ->
                        moreButton.setOnClickListener { clickListener(it) }
                    }
                } else moreButton.hide()

                // Zero or negative progress hides the bar; for example, 0 hides it and 45 shows it
                // at 45.
                if (progress != null && progress > 0) {
                    cardProgress.progress = progress
                    cardProgress.show()
                } else cardProgress.hide()

                // Only an enabled card installs the caller's click callbacks and hides the
                // disabled mask; focus changes are reported in both branches.
                if (isEnabled) {
                    onCardClicked?.let { clickListener -> root.setOnClickListener { clickListener() } }
                    onCardLongClicked?.let { longClickListener ->
                        root.setOnLongClickListener {
                            longClickListener(it)
                            true
                        }
                    }
                    root.setOnFocusChangeListener { _, hasFocus -> onCardFocusChange(hasFocus) }
                    disabledCardMask.hide()
                } else {
                    // A disabled card consumes clicks without acting on them.
                    root.setOnClickListener { }
                    // Returning true marks the long press as handled, so no further long-click
                    // handling runs.
                    root.setOnLongClickListener { true }
                    root.setOnFocusChangeListener { _, hasFocus -> onCardFocusChange(hasFocus) }
                    disabledCardMask.show()
                }

                // This call sets the final watermark visibility, replacing the isSelected value
                // set earlier in this branch.
                playingWaterMark.setVisible(showWaterMark)
                loadBrandedLogo(brandedLogo, brandedLogoUrl)
            }

            is Tv4FullDescriptionLargeCardBinding -> binding.apply {
                // The large branch skips the width, margin-spacing and enabled-state handling used
                // by the regular branch.
                loadCardImage(cardImage, imageUrl)
                playingWaterMark.setVisible(isSelected)

                if (showTitle) cardTitle.setTextOrHide(title) else cardTitle.hide()

                if (showDetails) cardDetails.setTextOrHide(cardDetailsText) else cardDetails.hide()

                // The label needs both showProgramLabel and non-null labelParams, and programTitle
                // is written only when non-empty.
                if (showProgramLabel && labelParams != null) {
                    label.bindLabel(labelParams)
                    label.updateBackground()

                    if (programTitle.isNotEmpty()) {
                        label.binding.programTitle.setTextOrHide(programTitle)
                    }

                    label.visibility = View.VISIBLE
                } else label.hide()

                if (showMoreButton) {
                    moreButton.show()
                    onCardMoreButtonClicked?.let { clickListener ->
                        moreButton.setOnClickListener { clickListener(it) }
                    }
                } else moreButton.hide()

                if (progress != null && progress > 0) {
                    cardProgress.progress = progress
                    cardProgress.show()
                } else cardProgress.hide()

                // Callbacks are installed regardless of isEnabled here, each only when non-null at
                // bind time.
                onCardClicked?.let { clickListener -> root.setOnClickListener { clickListener() } }
                onCardLongClicked?.let { longClickListener ->
                    root.setOnLongClickListener {
                        longClickListener(it)
                        true
                    }
                }
                root.setOnFocusChangeListener { _, hasFocus -> onCardFocusChange(hasFocus) }
                loadBrandedLogo(brandedLogo, brandedLogoUrl)
            }
        }
    }

    /**
     * Declaration order lines up with the attribute integers 0 to 3 handled in init.
     */
    enum class TV4FullDescriptionCardSize {
        STANDARD,
        STRETCH,
        SMALL,
        LARGE
    }
}
