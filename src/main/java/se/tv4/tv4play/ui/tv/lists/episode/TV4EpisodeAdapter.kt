/*
 * Renders a mixed list of section titles, regular, upcoming and upsell episodes as RecyclerView
 * rows, using ListAdapter's background diffing. submitList records where the first regular episode
 * sits, then hands the list on. getItemViewType turns each item's view type into an id,
 * onCreateViewHolder maps that id to one of five holder classes over three layouts, and
 * onBindViewHolder casts the item back according to the holder type. Click callbacks are read from
 * the mutable adapter properties at bind time. Every holder except the title one keeps the item's
 * tracking data so it can report impressions.
 */
package se.tv4.tv4play.ui.tv.lists.episode

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import java.util.Calendar
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import app.tv.clicks.DispatchingClickListener
import fi.welnevik.R
import app.tv.focus.ItemFocusChangeListener
import app.ui.handlers.CallbackDispatcher
import app.listeners.ClickDispatcher
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.util.formatLabel
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.labels.createEpisodeLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createEpisodeLabelParamsWithClock
import se.tv4.tv4play.ui.common.widgets.labels.createUpcomingEpisodeLabelParams
import se.tv4.tv4play.ui.common.widgets.parentalrating.applyAgeRule
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.fallback.FallbackValueSupplier
import se.tv4.tv4play.ui.tv.lists.episode.model.TV4EpisodeListItem
import se.tv4.tv4playtab.databinding.CellTv4EpisodeBinding
import se.tv4.tv4playtab.databinding.CellTv4EpisodeListTitleBinding
import se.tv4.tv4playtab.databinding.TvCdpUpsellEpisodeBinding

/**
 * The caller supplies the DiffUtil callback; diffCallback in the companion object is one
 * ready-made implementation of that type.
 */
class TV4EpisodeAdapter(
    callback: DiffUtil.ItemCallback<TV4EpisodeListItem>
) : ListAdapter<TV4EpisodeListItem, ViewHolder>(
    callback
) {

    var onRetryClick: (() -> Unit)? = null
    /**
     * Read once per bind and handed to that row's click dispatcher, so assigning a new lambda only
     * affects rows bound afterwards; a null value is passed through as it is.
     */
    var onItemClick: ((TV4EpisodeListItem) -> Unit)? = null

    /**
     * Index of the first EpisodeItem in the most recently submitted list, or -1 when the list is
     * null or holds no EpisodeItem; the setter is internal, so code outside the module can only
     * read it.
     */
    var firstEpisodeIndex: Int = 0
        internal set

    override fun submitList(list: MutableList<TV4EpisodeListItem>?) {
        // For [TitleItem, UpcomingEpisodeItem, EpisodeItem] this gives 2. It is set before
        // super.submitList, so it already describes the new list while ListAdapter may still be
        // diffing on a background thread.
        firstEpisodeIndex = list?.indexOfFirst { it is TV4EpisodeListItem.EpisodeItem } ?: -1
        super.submitList(list)
    }

    /**
     * The id must match one of the branches in onCreateViewHolder, otherwise holder creation
     * throws.
     */
    override fun getItemViewType(position: Int) = getItem(position).viewType.id

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each branch casts getItem to the item class that matches the holder, which holds only
        // while getItemViewType and onCreateViewHolder keep each item type paired with its holder.
        when (holder) {
            is TitleViewHolder -> {
                val item = getItem(position) as TV4EpisodeListItem.TitleItem
                holder.binding.title.text = item.title
            }
            is UpcomingEpisodeViewHolder -> {
                val item = getItem(position) as TV4EpisodeListItem.UpcomingEpisodeItem
                // Copied into a local so the dispatcher captures the callback that is current at
                // bind time.
                val onItemClick = onItemClick

                // Overwritten on every bind, so a recycled holder reports impressions for the item
                // it now shows.
                holder.assetMetaData = item.trackingData

                with(holder.binding) {
                    val context = root.context
                    val episode = item.episode

                    title.text = episode.title

                    // This layout is shared with regular episodes, so the parts an upcoming
                    // episode does not use (description, progress and rating) are hidden
                    // explicitly.
                    description.hide()

                    // When airtimeText is null the label gets null text instead of a formatted
                    // string.
                    metadataLabel.text = episode
                        .airtimeText
                        ?.let { airtime -> context.getString(R.string.labels__airtime_future, airtime) }

                    // The upsell label is shown only for episodes that are not live.
                    upsellLabel.isVisible = !episode.isLive

                    progressBar.hide()
                    with(thumbnail) {
                        // The foreground is cleared before the image loads, so no earlier overlay
                        // stays on the thumbnail.
                        foreground = null
                        ImageRender.loadRoundedCorners(
                            context,
                            this,
                            episode.image,
                            ContextCompat.getDrawable(context, R.drawable.placeholder_tv_program_category_card),
                            R.dimen.corner_radius_normal
                        )
                    }

                    imageContainer.setOnClickListener(ClickDispatcher(28, onItemClick, item))

                    label.bindLabel(createUpcomingEpisodeLabelParams(episode))
                    rating.hide()
                    imageContainer.alpha = 0.75f
                    imageContainer.isFocusableInTouchMode = false
                }
            }
            is UpsellEpisodeViewHolder -> {
                val item = getItem(position) as TV4EpisodeListItem.UpsellEpisodeItem
                val onItemClick = onItemClick

                holder.assetMetaData = item.trackingData

                with(holder.binding) {
                    val context = root.context
                    val episode = item.episode

                    title.text = episode.title
                    episodeProgress.hide()
                    with(episodeThumbnail) {
                        foreground = null
                        ImageRender.loadRoundedCorners(
                            context,
                            this,
                            episode.image16x9.url,
                            ContextCompat.getDrawable(context, R.drawable.placeholder_tv_program_category_card),
                            R.dimen.corner_radius_normal
                        )
                    }

                    imageContainer.setOnClickListener(DispatchingClickListener(0, onItemClick, item))

                    label.bindLabel(createEpisodeLabelParams(episode))
                    broadcastText.setTextOrHide(
                        episode.playableFrom?.readableDate?.formatLabel().orEmpty()
                    )

                    upsell.text = upsell.resources?.getText(R.string.cdp__upsell_episode_description__now)
                    // The tier name is empty when the episode carries no upsell data.
                    upsellTierName.text = episode.upsell?.tierName?.toString().orEmpty()

                    title.setTextColor(title.context.getColor(R.color.white_alpha_60))
                    imageContainer.alpha = 0.75f
                    imageContainer.isFocusableInTouchMode = false
                }
            }
            is UpcomingUpsellEpisodeViewHolder -> {
                val item = getItem(position) as TV4EpisodeListItem.UpcomingUpsellEpisodeItem
                val onItemClick = onItemClick

                holder.assetMetaData = item.trackingData

                with(holder.binding) {
                    val context = root.context
                    val episode = item.episode

                    // Upcoming upsell rows show upsellTitle rather than title.
                    title.text = episode.upsellTitle

                    with(episodeThumbnail) {
                        foreground = null
                        ImageRender.loadRoundedCorners(
                            context,
                            this,
                            episode.image,
                            ContextCompat.getDrawable(context, R.drawable.placeholder_tv_program_category_card),
                            R.dimen.corner_radius_normal
                        )
                    }

                    imageContainer.setOnClickListener(ClickDispatcher(29, onItemClick, item))

                    // Unlike the upsell row above, the broadcast text comes from airtimeText, and
                    // no label is bound and the progress view is left untouched.
                    broadcastText.setTextOrHide(episode.airtimeText.orEmpty())

                    upsell.text = upsell.resources?.getText(R.string.cdp__upsell_episode_description__now)

                    upsellTierName.text = episode.upsell?.tierName?.toString().orEmpty()

                    title.setTextColor(title.context.getColor(R.color.white_alpha_60))
                    imageContainer.alpha = 0.75f
                    imageContainer.isFocusableInTouchMode = false
                }
            }
            is EpisodeViewHolder -> {
                val item = getItem(position) as TV4EpisodeListItem.EpisodeItem
                // Created anew on each bind with this holder and adapter, and handed to the focus
                // listener below.
                val dispatchBindViewHolder = CallbackDispatcher(19, holder, this@TV4EpisodeAdapter)
                val onItemClick = onItemClick

                holder.assetMetaData = item.trackingData

                with(holder.binding) {
                    val context = root.context
                    val episode = item.episode

                    title.text = episode.title

                    description.text = episode.displayTitle

                    // Null parts are dropped before joining. With no playable-from date, an until
                    // date and a duration, the result is the "available until" text plus that
                    // date, then " ● ", then the duration.
                    metadataLabel.text = listOfNotNull(
                        episode.playableFrom?.readableDate,
                        episode.playableUntil?.let {
                            context.getString(R.string.program_details__available_until) + " " +
                                it.readableDate
                        },
                        episode.duration?.value
                    ).joinToString(separator = " ● ")

                    with(episode) {
                        // A missing progress counts as 0 and hides the bar; a value of 40 sets the
                        // bar to 40 and shows it.
                        val progress = progressPercent ?: 0
                        progressBar.progress = progress
                        progressBar.setVisible(progress > 0)
                    }

                    with(thumbnail) {
                        foreground = null
                        ImageRender.loadRoundedCorners(
                            context,
                            this,
                            episode.image16x9.url,
                            ContextCompat.getDrawable(context, R.drawable.placeholder_tv_program_category_card),
                            R.dimen.corner_radius_normal
                        )
                    }

                    imageContainer.setOnClickListener(ClickDispatcher(27, onItemClick, item))
                    imageContainer.onFocusChangeListener = ItemFocusChangeListener(3, dispatchBindViewHolder)

                    // The clock is passed as a lambda, so the Calendar is produced only when the
                    // label builder calls it; the cast throws if the supplier returns anything
                    // other than a Calendar.
                    label.bindLabel(createEpisodeLabelParamsWithClock(episode) { FallbackValueSupplier(6).invoke() as Calendar })

                    with(rating) {
                        // When applyAgeRule yields null the rating view is hidden.
                        applyAgeRule(episode.parentalRating) ?: hide()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Two pairs of view types share a layout: upcoming and regular episodes use the episode
        // cell, and both upsell kinds use the upsell cell.
        return when (viewType) {
            TV4EpisodeListItem.ViewType.UPCOMING_EPISODE.id -> {
                CellTv4EpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false).let(::UpcomingEpisodeViewHolder)
            }
            TV4EpisodeListItem.ViewType.EPISODE.id -> {
                CellTv4EpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false).let(::EpisodeViewHolder)
            }
            TV4EpisodeListItem.ViewType.UPSELL_EPISODE.id -> {
                TvCdpUpsellEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false).let(::UpsellEpisodeViewHolder)
            }
            TV4EpisodeListItem.ViewType.UPCOMING_UPSELL_EPISODE.id -> {
                TvCdpUpsellEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false).let(::UpcomingUpsellEpisodeViewHolder)
            }
            TV4EpisodeListItem.ViewType.TITLE.id -> {
                CellTv4EpisodeListTitleBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ).let(
                    ::TitleViewHolder
                )
            }
            else -> {
                // Reached only when getItemViewType produced an id that has no branch here.
                throw IllegalArgumentException("Unknown viewType: $viewType")
            }
        }
    }

    class EpisodeViewHolder(
        val binding: CellTv4EpisodeBinding
    ) : ViewHolder(binding.root), ImpressionProvider {

        var assetMetaData: AssetMetaData? = null

        /**
         * Gives at most one impression built from the tracking data; an unbound holder or missing
         * metadata gives an empty list, never null.
         */
        override fun getImpressions(): List<ImpressionEvent>? =
            assetMetaData?.let(AssetMetaData::toImpressionEvent)?.let(::listOf) ?: listOf()
    }

    class UpcomingEpisodeViewHolder(
        val binding: CellTv4EpisodeBinding
    ) : ViewHolder(binding.root), ImpressionProvider {

        var assetMetaData: AssetMetaData? = null

        override fun getImpressions(): List<ImpressionEvent>? =
            assetMetaData?.let(AssetMetaData::toImpressionEvent)?.let(::listOf) ?: listOf()
    }

    /**
     * Title rows keep no tracking data and do not provide impressions.
     */
    class TitleViewHolder(val binding: CellTv4EpisodeListTitleBinding) :
        ViewHolder(binding.root)

    class UpsellEpisodeViewHolder(
        val binding: TvCdpUpsellEpisodeBinding
    ) : ViewHolder(binding.root), ImpressionProvider {

        var assetMetaData: AssetMetaData? = null

        override fun getImpressions(): List<ImpressionEvent>? =
            assetMetaData?.let(AssetMetaData::toImpressionEvent)?.let(::listOf) ?: listOf()
    }

    class UpcomingUpsellEpisodeViewHolder(
        val binding: TvCdpUpsellEpisodeBinding
    ) : ViewHolder(binding.root), ImpressionProvider {

        var assetMetaData: AssetMetaData? = null

        override fun getImpressions(): List<ImpressionEvent>? =
            assetMetaData?.let(AssetMetaData::toImpressionEvent)?.let(::listOf) ?: listOf()
    }

    companion object {
        /**
         * Items count as the same only when they are equal, so DiffUtil handles any change to an
         * item as a removal plus an insertion rather than an in-place update.
         */
        val diffCallback = object : DiffUtil.ItemCallback<TV4EpisodeListItem>() {
            override fun areItemsTheSame(
                oldItem: TV4EpisodeListItem,
                newItem: TV4EpisodeListItem
            ): Boolean = oldItem == newItem

            override fun areContentsTheSame(
                oldItem: TV4EpisodeListItem,
                newItem: TV4EpisodeListItem
            ): Boolean = when {
                oldItem is TV4EpisodeListItem.UpcomingEpisodeItem && newItem is TV4EpisodeListItem.UpcomingEpisodeItem -> {
                    oldItem.episode.id == newItem.episode.id
                }
                oldItem is TV4EpisodeListItem.EpisodeItem && newItem is TV4EpisodeListItem.EpisodeItem -> {
                    oldItem.episode.id == newItem.episode.id
                }
                oldItem is TV4EpisodeListItem.TitleItem && newItem is TV4EpisodeListItem.TitleItem -> {
                    oldItem.title == newItem.title
                }
                else -> false
            }
        }
    }
}
