/*
 * Feeds a RecyclerView side panel from a list of SideContentItem values, with one row layout for
 * each item type. getItemViewType turns each item's type into its enum ordinal. onCreateViewHolder
 * turns that ordinal back into the enum and inflates the matching view binding into a holder.
 * onBindViewHolder picks a branch by holder class and casts the item at that position to the
 * matching item class. List diffs run through the supplied DiffUtil callback, and the one mutable
 * adapter value read while binding is focusedPosition, which decides which season row is drawn
 * selected.
 */
package se.tv4.tv4play.ui.tv.cdp.sidecontent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.ProgressTrackFocusListener
import app.tv.focus.ItemFocusChangeListener
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.util.formatLabel
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.labels.createMovieLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createSeriesLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createSportEventLabelParams
import se.tv4.tv4play.ui.common.widgets.parentalrating.applyAgeRule
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.DeferredValue
import se.tv4.tv4play.ui.mobile.player.voting.VotingActionClickListener
import se.tv4.tv4play.ui.tv.cdp.sidecontent.SideContentItem.SideContentItemType
import se.tv4.tv4playtab.databinding.CellSideContentButtonBinding
import se.tv4.tv4playtab.databinding.CellSideContentButtonPlayBinding
import se.tv4.tv4playtab.databinding.CellSideContentCommentatorsBinding
import se.tv4.tv4playtab.databinding.CellSideContentLabelBinding
import se.tv4.tv4playtab.databinding.CellSideContentLabelCdpBinding
import se.tv4.tv4playtab.databinding.CellSideContentMovieSeriesMetadataBinding
import se.tv4.tv4playtab.databinding.CellSideContentSeasonBinding
import se.tv4.tv4playtab.databinding.CellSideContentSeasonUpsellBinding
import se.tv4.tv4playtab.databinding.CellSideContentSportEventMetadataBinding
import se.tv4.tv4playtab.databinding.CellSideContentTextPrimaryBinding
import se.tv4.tv4playtab.databinding.CellSideContentTextSecondaryBinding
import se.tv4.tv4playtab.databinding.CellSideContentTextWithSubtitleBinding
import se.tv4.tv4playtab.databinding.CellSideContentTitleBinding

/**
 * The diff policy comes in from the caller, and the companion diffCallback is one ready-made
 * choice. As with any ListAdapter, submitList computes the diff off the main thread before
 * updating rows.
 */
class SideContentAdapter(callback: DiffUtil.ItemCallback<SideContentItem>) :
    ListAdapter<SideContentItem, RecyclerView.ViewHolder>(callback) {

    companion object {
        /**
         * Both checks use full equality, so an item whose fields change counts as a different
         * item. DiffUtil reports it as a removal plus an insertion, not a content change, and
         * areContentsTheSame is only reached for pairs that are already equal.
         */
        val diffCallback =
            object : DiffUtil.ItemCallback<SideContentItem>() {
                override fun areItemsTheSame(oldItem: SideContentItem, newItem: SideContentItem) =
                    oldItem == newItem

                override fun areContentsTheSame(
                    oldItem: SideContentItem,
                    newItem: SideContentItem,
                ) = oldItem == newItem
            }
    }

    var seasonHolder: SeasonSideContentViewHolder? = null

    // Position of the season item that is shown as selected
    var focusedPosition = 0

    /**
     * The view type is the enum ordinal, and onCreateViewHolder reverses it with
     * values()[viewType]. Both lookups depend on the same constant order within one build.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).type.ordinal

    /**
     * The when is an expression over the enum, so it must cover every SideContentItemType, and
     * adding a constant will not compile until a holder is added here. Every branch inflates with
     * attachToRoot false, which leaves attaching the row to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        run {
            SideContentItemType.values()[viewType]
        }.let { type ->
            when (type) {
                SideContentItemType.LABEL ->
                    LabelSideContentViewHolder(
                        CellSideContentLabelBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.TITLE ->
                    TitleSideContentViewHolder(
                        CellSideContentTitleBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.TEXT_PRIMARY ->
                    TextSideContentViewHolder(
                        CellSideContentTextPrimaryBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.TEXT_SECONDARY ->
                    FadeTextSideContentViewHolder(
                        CellSideContentTextSecondaryBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.TEXT_WITH_SUBTITLE ->
                    TextWithSubtitleSideContentViewHolder(
                        CellSideContentTextWithSubtitleBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.MOVIE_SERIES_METADATA ->
                    MovieSeriesMetadataSideContentViewHolder(
                        CellSideContentMovieSeriesMetadataBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.SPORT_EVENT_METADATA ->
                    SportEventMetadataSideContentViewHolder(
                        CellSideContentSportEventMetadataBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.COMMENTATORS ->
                    CommentatorsSideContentViewHolder(
                        CellSideContentCommentatorsBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.BUTTON ->
                    ButtonSideContentViewHolder(
                        CellSideContentButtonBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.BUTTON_PLAY ->
                    ButtonPlaySideContentViewHolder(
                        CellSideContentButtonPlayBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.SEASON ->
                    SeasonSideContentViewHolder(
                        CellSideContentSeasonBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.SEASON_UPSELL ->
                    SeasonUpsellSideContentViewHolder(
                        CellSideContentSeasonUpsellBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )

                SideContentItemType.LABEL_CDP ->
                    CdpLabelSideContentViewHolder(
                        CellSideContentLabelCdpBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        )
                    )
            }
        }

    /**
     * Dispatch is by holder class, and each branch casts getItem(position) to one item class. This
     * relies on an item's type constant leading to the holder whose branch expects that item's
     * class. Any other pairing throws ClassCastException at the cast.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LabelSideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemLabel
            val programAsset = item.programAsset
            // Label parameters are built for each asset kind. Movie and SportEvent also get a
            // provideNowUtc value, while Series does not. Any other asset kind throws
            // IllegalArgumentException, so a label item must carry one of these three.
            val params =
                when (programAsset) {
                    is Movie ->
                        createMovieLabelParams(
                            movie = programAsset,
                            provideNowUtc = DeferredValue(24),
                        )

                    is Series -> createSeriesLabelParams(series = programAsset)
                    is SportEvent ->
                        createSportEventLabelParams(
                            sportEvent = programAsset,
                            provideNowUtc = DeferredValue(25),
                        )

                    else ->
                        throw IllegalArgumentException(
                            "Incorrect programAsset argument: $programAsset"
                        )
                }
            holder.binding.contentDescriptionLabel.bindLabel(params)

            // The brand logo is loaded only when both the logo and its url are non-null. If either
            // is missing, no call is made on the brandedLogo view.
            programAsset.images.brandLogo?.url?.let { url ->
                ImageRender.loadImage(
                    context = holder.itemView.context,
                    imageView = holder.binding.brandedLogo,
                    url = url,
                )
            }
        } else if (holder is TitleSideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemTitle
            val imageUrl = item.imgUrl

            with(holder.binding) {
                // Only one of image title and text title is used. With a url, the image is shown
                // and the text is gone. Without one, the image is gone and setTextOrHide handles
                // the text. imageTitle's visibility is set in both branches because recycled
                // holders would otherwise keep the previous row's state.
                if (imageUrl != null) {
                    imageTitle.visibility = View.VISIBLE
                    textTitle.visibility = View.GONE
                    ImageRender.loadImage(
                        context = holder.itemView.context,
                        imageView = imageTitle,
                        url = imageUrl,
                    )
                } else {
                    imageTitle.visibility = View.GONE
                    textTitle.setTextOrHide(item.title)
                }
            }
        } else if (holder is TextSideContentViewHolder) {
            // Primary and secondary text rows bind identically. Only the item class and the layout
            // they were inflated from differ.
            val item = getItem(position) as SideContentItem.SideContentItemTextPrimary
            holder.binding.textview.text = item.text
        } else if (holder is FadeTextSideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemTextSecondary
            holder.binding.textview.text = item.text
        } else if (holder is TextWithSubtitleSideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemTextWithSubtitle
            with(holder.binding) {
                // The item's title goes into the subtitle view and its text into the text view.
                subtitle.text = item.title
                text.text = item.text
            }
        } else if (holder is MovieSeriesMetadataSideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemMovieSeriesMetadata
            val parentalRating = item.parentalRating

            with(holder.binding) {
                // A null rating hides the rating view instead of applying an age rule. Each
                // remaining field is passed to setTextOrHide as it stands.
                if (parentalRating != null) {
                    this.parentalRating.applyAgeRule(parentalRating)
                } else {
                    this.parentalRating.hide()
                }
                year.setTextOrHide(item.year)
                genres.setTextOrHide(item.genres)
                country.setTextOrHide(item.country)
                numberOfSeasons.setTextOrHide(item.numberOfSeasons)
                duration.setTextOrHide(item.duration)
            }
        } else if (holder is SportEventMetadataSideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemSportEventMetadata

            with(holder.binding) {
                // Each field gets its text and is shown only when the value is neither null nor
                // blank. For example, a round of " " is written into the view, but the view stays
                // hidden.
                league.text = item.league
                league.setVisible(!item.league.isNullOrBlank())

                round.text = item.round
                round.setVisible(!item.round.isNullOrBlank())

                arena.text = item.arena
                arena.setVisible(!item.arena.isNullOrBlank())

                // The text is the formatted readableDate, while visibility tests the raw
                // readableDate. So a null playableFrom, or a blank date, hides the row whatever
                // formatLabel would return.
                availableDate.text = item.playableFrom?.readableDate?.formatLabel()
                availableDate.setVisible(!item.playableFrom?.readableDate.isNullOrBlank())
            }
        } else if (holder is CommentatorsSideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemCommentators
            holder.binding.commentators.text = item.commentators
        } else if (holder is ButtonSideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemButton

            with(holder.binding) {
                // item.icon is passed to setImageResource, so it must be a drawable resource id.
                sideContentButtonText.text = item.text
                sideContentButtonIcon.setImageResource(item.icon)

                // A new click listener is set on every bind. It replaces the one a recycled holder
                // still carries and holds the item bound at this position.
                root.setOnClickListener(VotingActionClickListener(item, 11))
            }
        } else if (holder is ButtonPlaySideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemPlayButton

            with(holder.binding) {
                playText.text = item.text
                playIcon.setImageResource(item.icon)

                // The progress bar is shown only for progress above zero. With progress 35 it is
                // visible at 35, and with 0 it is hidden, though the value is still written.
                contentProgress.apply {
                    setVisible(item.progress > 0)
                    progress = item.progress
                }

                // Both listeners are replaced on each bind. The focus listener receives the whole
                // binding (this inside with), not a single view.
                playButtonRoot.setOnClickListener(VotingActionClickListener(item, 10))
                playButtonRoot.onFocusChangeListener = ProgressTrackFocusListener(this, 5)
            }
        } else if (holder is SeasonSideContentViewHolder) {
            // focusedPosition is compared with the adapter position, not a season index. With a
            // title at 0 and seasons at 1 and 2, a focusedPosition of 2 selects the second season
            // row. The default of 0 selects a row only if a season sits first.
            val item = getItem(position) as SideContentItem.SideContentItemSeason
            // Assigning focusedPosition does not rebind anything by itself. A season row changes
            // its selected state only when it is bound again.
            val isFocused = focusedPosition == position
            with(holder.binding) {
                // A fresh listener is built on every bind from this adapter, the holder, the item
                // and the position at bind time. It is then wrapped in ItemFocusChangeListener on
                // the row root.
                val onTabFocusListener =
                    SeasonTabFocusListener(
                        adapter = this@SideContentAdapter,
                        holder = holder,
                        sideContentItemTab = item,
                        position = position,
                    )
                title.text = item.seasonTitle
                description.text = item.noOfSeasonsText
                root.onFocusChangeListener = ItemFocusChangeListener(2, onTabFocusListener)
                // isSelected is written on every bind, both true and false, so a recycled season
                // row never keeps the selection from an earlier position.
                root.isSelected = isFocused
            }
        } else if (holder is SeasonUpsellSideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemSeasonUpsell

            with(holder.binding) {
                title.text = null
                description.text = null
            }
        } else if (holder is CdpLabelSideContentViewHolder) {
            val item = getItem(position) as SideContentItem.SideContentItemCdpText
            // Showing the text is left entirely to the label view's showInfo.
            with(holder.binding) { editorialInfoLabel.showInfo(item.text) }
        } else {
            // Every holder that onCreateViewHolder returns has a branch above, so this only fires
            // for a holder of some other class.
            throw IllegalStateException("Unsupported view holder $holder")
        }
    }

    /**
     * Each holder below only wraps its generated binding and hands binding.root to RecyclerView as
     * the item view. All view work happens in onBindViewHolder.
     */
    class LabelSideContentViewHolder(val binding: CellSideContentLabelBinding) :
        RecyclerView.ViewHolder(binding.root)

    class CdpLabelSideContentViewHolder(val binding: CellSideContentLabelCdpBinding) :
        RecyclerView.ViewHolder(binding.root)

    class TitleSideContentViewHolder(val binding: CellSideContentTitleBinding) :
        RecyclerView.ViewHolder(binding.root)

    class TextSideContentViewHolder(val binding: CellSideContentTextPrimaryBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Holds the secondary-text layout. It is bound the same way as TextSideContentViewHolder, and
     * only the item class it reads differs.
     */
    class FadeTextSideContentViewHolder(
        val binding: CellSideContentTextSecondaryBinding
    ) : RecyclerView.ViewHolder(binding.root)

    class TextWithSubtitleSideContentViewHolder(
        val binding: CellSideContentTextWithSubtitleBinding
    ) : RecyclerView.ViewHolder(binding.root)

    class MovieSeriesMetadataSideContentViewHolder(
        val binding: CellSideContentMovieSeriesMetadataBinding
    ) : RecyclerView.ViewHolder(binding.root)

    class SportEventMetadataSideContentViewHolder(
        val binding: CellSideContentSportEventMetadataBinding
    ) : RecyclerView.ViewHolder(binding.root)

    class CommentatorsSideContentViewHolder(
        val binding: CellSideContentCommentatorsBinding
    ) : RecyclerView.ViewHolder(binding.root)

    class ButtonSideContentViewHolder(val binding: CellSideContentButtonBinding) :
        RecyclerView.ViewHolder(binding.root)

    class ButtonPlaySideContentViewHolder(
        val binding: CellSideContentButtonPlayBinding
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * The season holder is the one row whose appearance depends on adapter state, focusedPosition,
     * as well as on its item.
     */
    class SeasonSideContentViewHolder(val binding: CellSideContentSeasonBinding) :
        RecyclerView.ViewHolder(binding.root)

    class SeasonUpsellSideContentViewHolder(
        val binding: CellSideContentSeasonUpsellBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
