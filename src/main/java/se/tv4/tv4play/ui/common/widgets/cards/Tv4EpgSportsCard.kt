/*
 * Shows one sports schedule entry as a card, inflating either a compact or a full layout at
 * construction and keeping that choice for the card's lifetime. The first bind maps schedule field
 * names onto the second, taking the live flag from the label params. The second bind casts the
 * stored binding back to the type chosen by showCompact and fills it. The compact branch sets the
 * sport name's margins from whether the label ended up visible. The full branch sizes the details
 * container from cardSize and loads an image with rounded top corners. onCardClicked must be set
 * before bind to have any effect.
 */
package se.tv4.tv4play.ui.common.widgets.cards

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import fi.welnevik.R
import se.tv4.tv4play.services.image.trasforms.RoundedCornersTransformation
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.labels.TV4LabelParams
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4playtab.databinding.Tv4EpgSportsCardBinding
import se.tv4.tv4playtab.databinding.Tv4EpgSportsCardCompactBinding

class Tv4EpgSportsCard @JvmOverloads constructor(
    context: Context,
    val attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val attachToParent: Boolean = true,
    val showCompact: Boolean = false,
    var cardSize: Tv4EpgSportsCardSize = Tv4EpgSportsCardSize.STANDARD,
    val onViewFocused: (View) -> Unit = {}
) : FrameLayout(context, attributeSet, defStyleAttr, 0) {

    // Read only inside bind, so a handler set after bind takes effect at the next bind; setting it
    // to null does not remove a listener already attached.
    var onCardClicked: (() -> Unit)? = null

    // Holds the compact or the full binding type depending on showCompact, and bind casts it back
    // using the same flag, so the two must never disagree.
    private val binding: ViewBinding
    val bindingRoot: View

    // Used as both width and height of the live dot, and read once on first use.
    private val liveIconSize by lazy {
        resources.getDimensionPixelSize(R.dimen.spacing_8)
    }

    init {
        if (showCompact) {
            binding = Tv4EpgSportsCardCompactBinding.inflate(LayoutInflater.from(context), this, attachToParent)
        } else {
            binding = Tv4EpgSportsCardBinding.inflate(LayoutInflater.from(context), this, attachToParent)
        }
        bindingRoot = binding.root
    }

    // Looked up again on every read rather than cached. setBounds is required because
    // setCompoundDrawables draws the drawable at the bounds already set on it.
    private val liveIcon: Drawable?
        get() {
            return ContextCompat.getDrawable(bindingRoot.context, R.drawable.ic_live_dot)?.also {
                it.setBounds(0, 0, liveIconSize, liveIconSize)
                it.setTint(ContextCompat.getColor(context, R.color.red))
            }
        }

    /**
     * The card bound from the TV sports tableau's field names. The card shows no channel, so
     * [channelId] is not drawn; the live marker follows the label's live flag.
     */
    fun bind(
        channelId: String?,
        sportName: String,
        time: String,
        title: String,
        image: String?,
        details: String,
        labelParams: TV4LabelParams?,
    ) = bind(
        imageUrl = image,
        sportText = sportName,
        timeText = time,
        titleText = title,
        isLive = labelParams?.isLiveContent ?: false,
        tagsText = details,
        labelParams = labelParams,
    )

    fun bind(
        imageUrl: String?,
        sportText: String,
        timeText: String,
        titleText: String,
        isLive: Boolean,
        tagsText: String,
        labelParams: TV4LabelParams?
    ) {
        if (showCompact) {
            val binding = binding as Tv4EpgSportsCardCompactBinding
            if (labelParams != null) binding.label.bindLabel(labelParams) else binding.label.hide()

            // Checked after bindLabel, so the margins follow what the label actually shows, not
            // only whether labelParams was null. For example, a visible label gives the sport name
            // a spacing_8 left margin and a spacing_2 top margin. Otherwise all four margins go
            // back to 0, which also clears margins left from an earlier bind.
            if (binding.label.visibility == View.VISIBLE) {
                val params = binding.sportName.layoutParams as ViewGroup.MarginLayoutParams
                params.leftMargin = resources.getDimension(R.dimen.spacing_8).toInt()
                params.topMargin = resources.getDimension(R.dimen.spacing_2).toInt()
                params.rightMargin = 0
                params.bottomMargin = 0
                binding.sportName.layoutParams = params
            } else {
                val params = binding.sportName.layoutParams as ViewGroup.MarginLayoutParams
                params.leftMargin = 0
                params.topMargin = 0
                params.rightMargin = 0
                params.bottomMargin = 0
                binding.sportName.layoutParams = params
            }

            // Only the compact layout uppercases the sport name; the full layout shows it as
            // given.
            binding.sportName.text = sportText.uppercase()
            // A null start drawable removes a dot left over from an earlier live bind.
            binding.time.setCompoundDrawables(if (isLive) liveIcon else null, null, null, null)
            binding.time.text = timeText
            binding.title.text = titleText
            binding.tags.text = tagsText
            // When onCardClicked is null, any listener set by an earlier bind stays attached.
            onCardClicked?.let { handler ->
                binding.root.setOnClickListener { handler() }
            }

            // Replaced on every bind, and it calls onViewFocused only when focus is gained.
            binding.root.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) onViewFocused(view)
            }
        } else {
            val binding = binding as Tv4EpgSportsCardBinding
            // Clears the previous picture before the new load, so a reused card does not show the
            // old image while the new one loads.
            binding.cardImage.setImageResource(0)

            // A new layout params object replaces the old one. STRETCH fills the parent's width,
            // and STANDARD uses the fixed tv4_epg_sports_card_width dimension.
            when (cardSize) {
                Tv4EpgSportsCardSize.STRETCH ->
                    binding.cardDetailsContainer.layoutParams = LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                    )
                Tv4EpgSportsCardSize.STANDARD ->
                    binding.cardDetailsContainer.layoutParams = LayoutParams(
                        resources.getDimensionPixelSize(R.dimen.tv4_epg_sports_card_width),
                        LayoutParams.WRAP_CONTENT
                    )
            }

            binding.cardImage.setImageDrawable(null)
            ImageRender.loadRoundedCorners(
                context = context,
                view = binding.cardImage,
                url = imageUrl,
                cornerRadius = R.dimen.corner_radius_normal,
                cornerType = RoundedCornersTransformation.CornerType.TOP
            )
            if (labelParams != null) binding.label.bindLabel(labelParams) else binding.label.hide()
            binding.sportName.text = sportText
            binding.time.setCompoundDrawables(if (isLive) liveIcon else null, null, null, null)
            binding.time.text = timeText
            binding.title.text = titleText
            binding.tags.text = tagsText
            onCardClicked?.let { handler ->
                binding.root.setOnClickListener { handler() }
            }

            binding.root.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) onViewFocused(view)
            }
        }
    }

    // Read only by the full layout; the compact branch ignores cardSize.
    enum class Tv4EpgSportsCardSize {
        STANDARD,
        STRETCH,
    }
}
