/*
 * Binds one episode row of the content page and reports impressions for it. bindEpisode first
 * stores the item's asset metadata. It then either fills the card from the episode data or, when
 * that data is null, empties the texts and tints them as placeholder blocks. isClickableCard
 * decides whether the whole row or only a description toggle area takes taps. Together with
 * descriptionExpanded, the same flag also decides whether the description, availability and
 * parental rating show. getImpressions reads the metadata from the last bind, so it reports
 * nothing before bindEpisode runs.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import fi.welnevik.R

import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.util.formatLabel
import se.tv4.tv4play.ui.common.widgets.cards.bindEpisode
import se.tv4.tv4play.ui.common.widgets.cards.setCardDetails
import se.tv4.tv4play.ui.common.widgets.parentalrating.applyAgeRule
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageAdapterCallbacks
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpEpisodeItemBinding

class EpisodeViewHolder(
    view: View,
    val isClickableCard: Boolean,
    val onStartPlayback: CdpPageAdapterCallbacks,
    val onOpenUpsellMessage: (String?) -> Unit
) : RecyclerView.ViewHolder(view), ImpressionProvider {
    val binding = CellCdpEpisodeItemBinding.bind(view)
    /**
     * Set on every bind, including when the episode data is null. Null metadata yields no
     * impressions.
     */
    private var metaData: AssetMetaData? = null
    override fun getImpressions(): List<ImpressionEvent> {
        // Returns the panel impression followed by the asset impression, or an empty list when no
        // metadata is bound.
        return metaData?.let { listOf(it.panelMetaData.toImpressionEvent(), it.toImpressionEvent()) }.orEmpty()
    }

    fun bindEpisode(episode: CdpPageItem.EpisodeItem) {
        metaData = episode.assetMetadata
        episode.episode?.let { episodeData ->
            binding.episodeCard.setCardDetails("")
            binding.root.apply {
                // Undoes the placeholder tint from the null-episode branch, since a recycled
                // holder may have shown a placeholder before.
                binding.title.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                binding.duration.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                binding.published.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                binding.collapseButton?.show()

                // A non-clickable card shows the description and availability only when the item
                // is expanded. Its toggle area gets EpisodeClickListener with code 1, while a
                // clickable card's whole row below gets code 0.
                if (!isClickableCard) {
                    binding.description.setVisible(episode.descriptionExpanded)
                    binding.availableUntil.setVisible(episode.descriptionExpanded)
                    binding.descriptionToggleClickArea?.setOnClickListener(EpisodeClickListener(this@EpisodeViewHolder, episode, 1))
                }

                if (isClickableCard) {
                    setOnClickListener(EpisodeClickListener(this@EpisodeViewHolder, episode, 0))
                }

                // The card's own click goes to EpisodePlayOrUpsellAction in both modes.
                binding.episodeCard.onCardClicked = EpisodePlayOrUpsellAction(episode, this@EpisodeViewHolder)

                binding.episodeCard.bindEpisode(episodeData, ImpressionValueFactory)
                binding.title.setTextOrHide(episodeData.title)

                binding.description.text = episodeData.displayTitle

                // A missing playableFrom date becomes an empty string, which is what setTextOrHide
                // receives instead of null.
                binding.published.setTextOrHide(episodeData.playableFrom?.readableDate?.formatLabel() ?: "")

                binding.availableUntil.setText(episodeData.playableUntil?.readableDate?.let {
                    "${context.getString(R.string.program_details__available_until)} $it".formatLabel()
                } ?: "")

                // The dot follows availableUntil's text as set just above. With no playableUntil
                // date the text is empty and the dot is hidden.
                binding.availableUntilDot?.setVisible(binding.availableUntil.text.isNullOrBlank().not())
                binding.durationDot?.setVisible(binding.duration.text.isNullOrBlank().not())
                binding.title.setTextColor(binding.title.context.getColor(R.color.white))

                binding.duration.setTextOrHide(episodeData.duration?.value ?: "")

                // The upsell views are hidden for every bound episode.
                binding.upsell?.isVisible = false
                binding.upsellTierName?.isVisible = false

                updateParentalRating(episode)
            }
        } ?: also {
            // Placeholder state for a missing episode: texts are emptied and given a translucent
            // white background, and the collapse button is hidden.
            binding.episodeCard.setCardDetails("")
            binding.root.run {
                binding.title.text = ""
                binding.title.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.white_alpha_15))
                binding.duration.text = ""
                binding.duration.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.white_alpha_15))
                binding.published.text = ""
                binding.published.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.white_alpha_15))
                binding.collapseButton?.hide()
            }
        }
    }

    /**
     * Hides the rating and its spacing only for a non-clickable card whose description is
     * collapsed. Otherwise it applies the episode's rating, which is null when the episode data is
     * missing.
     */
    fun updateParentalRating(item: CdpPageItem.EpisodeItem) {
        if (isClickableCard.not() && item.descriptionExpanded.not()) {
            binding.parentalRatingExtraSpacing?.hide()
            binding.parentalRating.hide()
        } else {
            binding.parentalRatingExtraSpacing?.show()
            binding.parentalRating.applyAgeRule(item.episode?.parentalRating)
        }
    }
}
