/*
 * Builds a channel card that inflates one of two layouts, chosen once at construction, and fills
 * it either with a virtual channel's title, image, tagline and description or with a standard
 * channel's schedule of up to three programmes. Callers set the callback properties first and then
 * call bindVirtual, bindStandard or bind. Each bind method casts the binding to the layout it
 * expects, so it must match the card type passed to the constructor. Both bind paths end by
 * attaching listeners to the inflated root and applying width, background and activated state
 * through applyStyle.
 */
package se.tv4.tv4play.ui.common.widgets.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import fi.welnevik.R
import java.util.Calendar
import se.tv4.tv4play.domain.model.content.channel.EpgVodType
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.Tv4EpgStandardChannelCardBinding
import se.tv4.tv4playtab.databinding.Tv4EpgVirtualChannelCardBinding

/**
 * addChild is passed to the generated inflate call as its attach flag. cardType alone decides
 * which layout, and so which bind method, this card supports.
 */
class Tv4EpgChannelCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    addChild: Boolean = true,
    cardType: EpgChannelCardType = EpgChannelCardType.STANDARD,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    val attributeSet: AttributeSet? = attrs

    /**
     * Fixed for the card's lifetime. Calling the other type's bind method fails its cast with a
     * ClassCastException.
     */
    private val binding: ViewBinding = when (cardType) {
        EpgChannelCardType.STANDARD ->
            Tv4EpgStandardChannelCardBinding.inflate(LayoutInflater.from(context), this, addChild)

        EpgChannelCardType.VIRTUAL ->
            Tv4EpgVirtualChannelCardBinding.inflate(LayoutInflater.from(context), this, addChild)
    }

    val bindingRoot: View = binding.root

    /**
     * These three callbacks are read only when a bind method runs. Setting one after binding has
     * no effect until the next bind call.
     */
    var onCardClicked: (() -> Unit)? = null
    var onCardLongPressed: (() -> Unit)? = null
    var onCardMoreButtonClicked: ((View) -> Unit)? = null

    /**
     * Unlike the callbacks above, this one is read each time focus changes, so replacing it takes
     * effect without rebinding.
     */
    var onCardFocusChange: (Boolean) -> Unit = {}

    /** [bindStandard] under the argument names the mobile channel panel passes. */
    fun bind(
        channelName: String,
        logoUrl: String?,
        style: EpgChannelCardStyle,
        firstEpgItemTitle: String?,
        firstEpgItemStart: Calendar?,
        firstEpgItemEnd: Calendar?,
        firstEpgItemVodType: EpgVodType?,
        secondEpgItemTitle: String?,
        secondEpgItemStart: Calendar?,
        secondEpgItemVodType: EpgVodType?,
        thirdEpgItemTitle: String?,
        thirdEpgItemStart: Calendar?,
        thirdEpgItemVodType: EpgVodType?,
        isPlaying: Boolean,
    ) = bindStandard(
        channelName, logoUrl, style,
        firstEpgItemTitle, firstEpgItemStart, firstEpgItemEnd, firstEpgItemVodType,
        secondEpgItemTitle, secondEpgItemStart, secondEpgItemVodType,
        thirdEpgItemTitle, thirdEpgItemStart, thirdEpgItemVodType,
        activated = isPlaying,
    )

    enum class EpgChannelCardType {
        STANDARD,
        VIRTUAL,
    }

    fun bindVirtual(
        title: String,
        image: String?,
        style: EpgChannelCardStyle,
        tagline: String?,
        description: String?,
        activated: Boolean,
    ) {
        // This smart-cast makes the virtual-layout fields reachable below. It throws if the card
        // was built as STANDARD.
        binding as Tv4EpgVirtualChannelCardBinding

        binding.channelName.text = title

        ImageRender.loadImage(context, binding.channelLogo, image, true)

        // A null tagline clears the text but leaves the view visible. Only the description is
        // hidden when null. An empty description is still shown.
        binding.channelTagline.text = tagline

        if (description != null) {
            binding.channelDescription.show()
            binding.channelDescription.text = description
        } else {
            binding.channelDescription.hide()
        }

        onCardClicked?.let { itemClick ->
            binding.root.setOnClickListener { itemClick() }
        }

        binding.root.setOnFocusChangeListener { _, hasFocus -> onCardFocusChange(hasFocus) }
        binding.root.applyStyle(style, activated)
    }

    @Suppress("CyclomaticComplexMethod")
    fun bindStandard(
        title: String,
        image: String?,
        style: EpgChannelCardStyle,
        topTitle: String? = null,
        topStartTime: Calendar? = null,
        topEndTime: Calendar? = null,
        topVodType: EpgVodType? = null,
        middleTitle: String? = null,
        middleStartTime: Calendar? = null,
        middleVodType: EpgVodType? = null,
        bottomTitle: String? = null,
        bottomStartTime: Calendar? = null,
        bottomVodType: EpgVodType? = null,
        showCardMoreButton: Boolean = true,
        activated: Boolean = false,
    ) {
        // The same cast as in bindVirtual, but it requires a STANDARD card.
        binding as Tv4EpgStandardChannelCardBinding

        if (showCardMoreButton) {
            // With no callback set, the icon is still shown but no new click listener is attached.
            onCardMoreButtonClicked?.let { buttonCallback ->
                binding.moreInfoIcon.setOnClickListener { buttonCallback(it) }
            }
            binding.moreInfoIcon.show()
        } else {
            binding.moreInfoIcon.hide()
        }

        binding.channelName.text = title

        ImageRender.loadImage(context, binding.channelLogo, image, true)

        with(binding) {
            // A null topTitle means that the current channel is paused.
            // Therefore, we hide the schedule items and display the pause message.
            if (topTitle == null) {
                // The pause layout hides the top row, the progress bar and the middle time. It
                // reuses the middle row, with its play icon hidden, to show the pause string.
                progress.hide()
                topItem.hide()
                middleTime.hide()

                middlePlayIcon.hide()
                middleItem.show()
                binding.middleTitle.show()
                binding.middleTitle.text = resources.getString(R.string.channels__broadcast_pause)

                bottomItem.hide()
            } else {
                topItem.show()
                binding.topTitle.text = topTitle

                // When topVodType is null, the icon keeps whatever visibility and image it already
                // had.
                topVodType?.run { bindPlayIcon(binding.topPlayIcon, this) }

                // A null start time sets null text, which clears any time left from an earlier
                // bind.
                binding.topTime.text = topStartTime?.let { DateTimeUtils.formatTime(it.time) }

                // Progress needs both ends of the top programme. With either one missing, the bar
                // is hidden.
                if (topStartTime != null && topEndTime != null) {
                    progress.progress = DateTimeUtils.percentElapsed(topStartTime, topEndTime)
                    progress.show()
                } else {
                    progress.hide()
                }

                // We check if the middleTitle or bottomTitle is empty, in that case we
                // do not display an empty item.
                if (middleTitle.isNullOrEmpty()) {
                    middleItem.hide()
                    bottomItem.hide()
                } else if (bottomTitle.isNullOrEmpty()) {
                    // In this case we have a different format. Here, the top
                    // title and its start time are shown in the middle item.
                    middleItem.show()
                    // With top "A", middle "B" and no bottom title, the middle row repeats "A"
                    // with the top start time and icon, so "B" is never shown.
                    middleTime.show()
                    binding.middleTitle.text = topTitle
                    topVodType?.run { bindPlayIcon(binding.middlePlayIcon, this) }
                    middleTime.text = topStartTime?.let { DateTimeUtils.formatTime(it.time) }
                    bottomItem.hide()
                } else {
                    // All three rows are filled only when both middle and bottom titles are
                    // non-empty.
                    middleItem.show()
                    middleTime.show()
                    bottomItem.show()
                    binding.middleTitle.text = middleTitle
                    middleVodType?.run { bindPlayIcon(binding.middlePlayIcon, this) }
                    middleTime.text = middleStartTime?.let { DateTimeUtils.formatTime(it.time) }
                    binding.bottomTitle.text = bottomTitle
                    bottomVodType?.run { bindPlayIcon(binding.bottomPlayIcon, this) }
                    bottomTime.text = bottomStartTime?.let { DateTimeUtils.formatTime(it.time) }
                }
            }
        }

        // Listeners
        onCardClicked?.let { itemClick ->
            binding.root.setOnClickListener { itemClick() }
        }

        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click for it.
        onCardLongPressed?.let { onLongPress ->
            binding.root.setOnLongClickListener {
                onLongPress()
                true
            }
        }

        // The lambda calls the property at event time, matching how onCardFocusChange is declared.
        binding.root.setOnFocusChangeListener { _, hasFocus -> onCardFocusChange(hasFocus) }

        binding.root.applyStyle(style, activated)
    }

    companion object {
        /**
         * FUTURE and AVAILABLE both show the icon but with different drawables. UNAVAILABLE hides
         * the view without changing its image.
         */
        private fun bindPlayIcon(imageView: ImageView, vodType: EpgVodType) {
            when (vodType) {
                EpgVodType.AVAILABLE -> {
                    imageView.show()
                    imageView.setImageResource(R.drawable.ic_play_24dp)
                }

                EpgVodType.FUTURE -> {
                    imageView.show()
                    imageView.setImageResource(R.drawable.ic_play)
                }

                EpgVodType.UNAVAILABLE -> {
                    imageView.hide()
                }
            }
        }

        private fun FrameLayout.applyStyle(style: EpgChannelCardStyle, activated: Boolean) {
            // The cast assumes the root's layout params support margins. With null params it
            // throws.
            val params = layoutParams as ViewGroup.MarginLayoutParams

            params.width = when (style) {
                EpgChannelCardStyle.HORIZONTAL_LIST -> resources.getDimensionPixelSize(R.dimen.horizontal_epg_card_width)
                EpgChannelCardStyle.GRID -> ViewGroup.LayoutParams.MATCH_PARENT
            }

            // Assigning the params back is what makes the view request a new layout with the
            // changed width. Mutating them in place alone would not.
            layoutParams = params

            setBackgroundResource(
                when (style) {
                    EpgChannelCardStyle.HORIZONTAL_LIST -> R.drawable.tv4_epg_card_background_dark
                    EpgChannelCardStyle.GRID -> R.drawable.tv4_epg_card_background_light
                },
            )

            // On a ViewGroup, the activated state is also passed down to the child views.
            setActivated(activated)
        }
    }
}
