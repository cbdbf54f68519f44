/*
 * A TV live card for one channel, backed by the tv_live_channel_card layout that is inflated and
 * bound by hand in init. load fills the logo, preview image, program title and air time in one of
 * four ways, chosen by channel type and the state of the EPG list. It also installs click and
 * focus listeners on the root. With EPG items present, load finds the item at the current GMT time
 * and shows the label only when that item is LIVE. setActive and release then switch the cover
 * layout and progress bar, while the base TvLiveCard reads the player view and root through the
 * overrides.
 */
package se.tv4.tv4play.ui.common.widgets.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import fi.welnevik.R
import app.ui.handlers.CallbackDispatcher
import app.tv.focus.ItemFocusChangeListener
import app.tv.focus.PlayableAssetClickListener
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.channel.ChannelType
import se.tv4.tv4play.domain.model.content.channel.EpgItemType
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.sports.model.CalendarSupplier
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.labels.TV4Label
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.labels.createChannelLabelParams
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4playtab.databinding.TvLiveChannelCardBinding

/**
 * When addToView is false, the layout is still inflated and bound but never attached to this card.
 * Only the binding's views can then be used.
 */
class TVLiveChannelCard @JvmOverloads constructor(
    context: Context,
    val attributeSet: AttributeSet? = null,
    defStyle: Int = 0,
    addToView: Boolean = true
) : TvLiveCard(context, attributeSet, defStyle) {
    /**
     * Assigned once in init from bindViews. Every override and load work through it.
     */
    private val binding: TvLiveChannelCardBinding

    /**
     * Replaced on each load, and null when the asset is not a Channel. A null channel fails the
     * VIRTUAL check and takes the epgItems == null branch, so it gets a null banner and a hidden
     * program title.
     */
    var channel: Channel? = null

    init {
        // Inflating with this as parent but attachToRoot false applies this card's layout params
        // while leaving the add up to addToView.
        val view = LayoutInflater.from(context).inflate(R.layout.tv_live_channel_card, this, false)
        if (addToView) {
            this.addView(view)
        }
        // Throws a NullPointerException naming the first missing view if the layout lacks any
        // required child.
        binding = bindViews(view)
    }

    override val playerView get() = binding.playerView
    override val bindingRoot get() = binding.root

    override fun load(
        playableAsset: PlayableAsset,
        onItemClick: (PlayableAsset) -> Unit,
        onCardFocusChange: CallbackDispatcher
    ) {
        channel = playableAsset as? Channel
        with(binding) {
            // Every load starts from this visibility state, so views that an earlier load hid or
            // showed do not carry over.
            muteToggle.setVisible(false)
            label.setVisible(false)
            programTitle.setVisible(true)
            programAirTime.setVisible(true)
            val context = coverLayout.context
            ImageRender.loadImage(context, channelLogo, channel?.logo?.url, false)
            // Virtual channels never read EPG data. Their title falls back from tagline to title
            // to "", and their air-time line shows the description.
            if (channel?.type == ChannelType.VIRTUAL) {
                ImageRender.loadImage(context, previewImage, channel?.banner?.url, false)
                val programTitleText = channel?.tagline ?: channel?.title ?: ""
                val programAirTimeText = channel?.description ?: ""
                // Empty texts hide their views instead of showing a blank line. Each load starts
                // with them visible again.
                if (programTitleText.isEmpty()) {
                    programTitle.setVisible(false)
                } else {
                    programTitle.text = programTitleText
                }
                if (programAirTimeText.isEmpty()) {
                    programAirTime.setVisible(false)
                } else {
                    programAirTime.text = programAirTimeText
                }
            } else if (channel?.epgItems == null) {
                ImageRender.loadImage(context, previewImage, channel?.banner?.url, false)
                programTitle.setVisible(false)
            } else if (channel?.epgItems.isNullOrEmpty()) {
                ImageRender.loadImage(context, previewImage, channel?.banner?.url, false)
                programTitle.text =
                    channel?.tagline ?: channel?.title ?: ""
                programAirTime.text = channel?.description ?: ""
            } else {
                // The same calendar drives both the EPG lookup and the label's supplier, so both
                // see the same instant.
                val calendar = DateTimeUtils.GMT()
                // If no item matches, epgItem is null. The preview then gets a null banner URL and
                // the title a null text.
                val epgItem = channel?.getEpgItemAt(calendar)
                ImageRender.loadImage(context, previewImage, epgItem?.banner?.url, false)
                programTitle.text = epgItem?.title
                programAirTime.text =
                    DateTimeUtils.formatTimeRange(epgItem?.start, epgItem?.end)
                // The live label is shown only for a LIVE item. Other branches keep the label
                // hidden, as set at the start of load.
                if (epgItem?.type == EpgItemType.LIVE) {
                    channel?.let {
                        label.setVisible(true)
                        label.bindLabel(
                            it.createChannelLabelParams(
                                CalendarSupplier(
                                    calendar,
                                    1
                                )
                            )
                        )
                    }
                } else {
                    label.setVisible(false)
                }
            }
            // Listeners are set on every load, replacing any from an earlier asset. The click
            // listener captures playableAsset, not the cast channel.
            root.apply {
                setOnClickListener(PlayableAssetClickListener(onItemClick, playableAsset, 0))
                onFocusChangeListener = ItemFocusChangeListener(0, onCardFocusChange)
            }
        }
    }

    /**
     * The cover layout becomes visible in both states. Only the progress bar follows isActive.
     */
    override fun setActive(isActive: Boolean) {
        with(binding) {
            coverLayout.setVisible(true)
            progressBar.setVisible(isActive)
        }

    }

    /**
     * Hides only the cover layout, leaving the progress bar as setActive last set it.
     */
    override fun release() {
        with(binding) {
            coverLayout.setVisible(false)
        }
    }

    /**
     * Looks up each required child in a fixed order. Before each lookup it sets id to that child,
     * so when a lookup fails the thrown message names it. bottom_gradient, logo_and_text,
     * volume_off and volume_on are only checked for presence and are not kept in the binding.
     */
    private fun bindViews(view: View): TvLiveChannelCardBinding {
        var id = R.id.bottom_gradient
        if (ViewBindings.findChildViewById<View>(view, R.id.bottom_gradient) != null) {
            id = R.id.channel_logo
            val channelLogo = ViewBindings.findChildViewById<ImageView>(view, R.id.channel_logo)
            if (channelLogo != null) {
                id = R.id.cover_layout
                val coverLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.cover_layout)
                if (coverLayout != null) {
                    id = R.id.label
                    val label = ViewBindings.findChildViewById<TV4Label>(view, R.id.label)
                    if (label != null) {
                        id = R.id.logo_and_text
                        if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.logo_and_text) != null) {
                            id = R.id.mute_toggle
                            val muteToggle = ViewBindings.findChildViewById<FrameLayout>(view, R.id.mute_toggle)
                            if (muteToggle != null) {
                                id = R.id.player_view
                                val playerView =
                                    ViewBindings.findChildViewById<NordicPlayerView>(view, R.id.player_view)
                                if (playerView != null) {
                                    id = R.id.preview_image
                                    val previewImage =
                                        ViewBindings.findChildViewById<ImageView>(view, R.id.preview_image)
                                    if (previewImage != null) {
                                        id = R.id.program_air_time
                                        val programAirTime =
                                            ViewBindings.findChildViewById<TextView>(view, R.id.program_air_time)
                                        if (programAirTime != null) {
                                            id = R.id.program_title
                                            val programTitle =
                                                ViewBindings.findChildViewById<TextView>(view, R.id.program_title)
                                            if (programTitle != null) {
                                                id = R.id.progressBar
                                                val progressBar =
                                                    ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
                                                if (progressBar != null) {
                                                    id = R.id.volume_off
                                                    if (ViewBindings.findChildViewById<ImageView>(
                                                            view,
                                                            R.id.volume_off
                                                        ) != null
                                                    ) {
                                                        id = R.id.volume_on
                                                        if (ViewBindings.findChildViewById<ImageView>(
                                                                view,
                                                                R.id.volume_on
                                                            ) != null
                                                        ) {
                                                            // The root view is cast to CardView, so the layout's
                                                            // root must be a CardView or this throws a
                                                            // ClassCastException.
                                                            return TvLiveChannelCardBinding(
                                                                view as CardView,
                                                                channelLogo,
                                                                coverLayout,
                                                                label,
                                                                muteToggle,
                                                                playerView,
                                                                previewImage,
                                                                programAirTime,
                                                                programTitle,
                                                                progressBar
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. For example, a layout without preview_image
        // leaves id at R.id.preview_image, and the message ends with that view's resource name.
        throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(
                    id
                )
            )
        )
    }
}

/** Now, as a GMT calendar. */
private fun DateTimeUtils.GMT() = gmtCalendar()

/** The channel's live label params in the receiver form used above. */
private fun Channel.createChannelLabelParams(provideNowUtc: CalendarSupplier) = createChannelLabelParams(this, provideNowUtc)

/** The focus listener with the card's focus dispatcher, which receives the focus state. */
private fun ItemFocusChangeListener(kind: Int, onFocusChange: CallbackDispatcher) =
    ItemFocusChangeListener(kind) { hasFocus: Boolean -> onFocusChange(hasFocus) }
