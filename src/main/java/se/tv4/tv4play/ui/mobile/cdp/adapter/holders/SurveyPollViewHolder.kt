/*
 * Binds one survey poll card in the CDP list: an optional header image with a gradient overlay, a
 * title and subtitle, result texts, a list of options and a vote button. Which parts show depends
 * on three inputs: the poll status, whether `configuration.enabled` is set, and whether any option
 * reports that the user has voted. The option list gets a fresh SurveyOptionListAdapter on every
 * bind, and option taps go straight to `onOptionSelected`. The vote button calls `onVotePlaced`
 * only when the selection stored on the item belongs to this poll.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.poll.PollStatus
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOptionWithResults
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.voting.SurveyOptionListAdapter
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpSurveyPollBinding

/**
 * SurveyPollViewHolder is responsible for binding survey poll data to its placeholder in the CDP RecyclerView
 */
class SurveyPollViewHolder(
    internal val onOptionSelected: (pollId: String, optionId: String) -> Unit,
    internal val onVotePlaced: (votingPart: CdpPageItem.SurveyPollItem, voteButtonText: String) -> Unit,
    private val gradientColor: Int?,
    view: View,
) :
    RecyclerView.ViewHolder(view) {

    private val binding = CellCdpSurveyPollBinding.bind(view)

    fun bindSurveyPollItem(votingPart: CdpPageItem.SurveyPollItem) {
        // True as soon as any option carries results with `hasUserVoted` set; options without
        // results never count.
        val votingHasStartedOrCompleted = votingPart.options.any { it is SurveyPollOptionWithResults && it.hasUserVoted }
        binding.root.transitionName = "CDP_DEFAULT_ANIMATION_TAG"

        // Image block
        val imageGradient = binding.imageGradient
        val image = binding.image
        val image2Url = votingPart.imageUrl
        // Without an image URL both the image and its overlay are hidden; with one, the overlay
        // fades from transparent at the top to `gradientColor` at the bottom.
        if (image2Url != null) {
            with(binding.root) {
                ImageRender.loadImage(context, image, image2Url, true)
                if (gradientColor != null) {
                    imageGradient.background = GradientDrawable().apply {
                        colors = intArrayOf(
                            ContextCompat.getColor(context, R.color.transparent),
                            gradientColor,
                        )
                        shape = GradientDrawable.RECTANGLE
                        gradientType = GradientDrawable.LINEAR_GRADIENT
                        orientation = GradientDrawable.Orientation.TOP_BOTTOM
                    }
                }
            }
            imageGradient.show()
            image.show()
        } else {
            imageGradient.hide()
            image.hide()
        }

        // Title and subtitle
        binding.title.text = votingPart.title
        val subtitle = binding.subtitle
        val subtitleText = votingPart.subtitle
        if (!subtitleText.isNullOrEmpty()) {
            subtitle.text = subtitleText
            subtitle.show()
        } else {
            subtitle.hide()
        }

        // Result text
        val status = votingPart.status
        val configuration = votingPart.configuration

        val resultSubtitle = binding.resultSubtitle
        val resultTitle = binding.resultTitle
        val resultTextContainer = binding.resultTextContainer
        // ACTIVE shows the result texts only after a vote when `configuration.enabled` is off;
        // COMPLETE shows the inactive texts whenever it is off; any other status leaves the
        // container's texts and visibility as they were.
        when (status) {
            PollStatus.ACTIVE -> {
                when {
                    votingHasStartedOrCompleted && !configuration.enabled -> {
                        resultTitle.text = votingPart.resultTitle
                        resultSubtitle.text = votingPart.resultSubtitle
                        resultTextContainer.show()
                    }

                    else -> {
                        resultTextContainer.hide()
                    }
                }
            }
            PollStatus.COMPLETE -> {
                when {
                    !configuration.enabled -> {
                        resultTitle.text = votingPart.inactiveTitle
                        resultSubtitle.text = votingPart.inactiveSubtitle
                        resultTextContainer.show()
                    }
                    else -> {
                        resultTextContainer.hide()
                    }
                }
            }
            else -> Unit
        }

        // Survey poll options
        val loadingSpinnerBackground = binding.loadingSpinner.backgroundView
        // The spinner background is hidden on every bind, so a recycled holder never starts with
        // it showing.
        loadingSpinnerBackground.hide()

        // Show options if the poll is active and no vote is registered, or if the configuration always shows them
        var showOptions =
            (status == PollStatus.ACTIVE && !votingHasStartedOrCompleted) || configuration.enabled

        // Determine whether any option has votes.
        val hasAnyVotes = votingPart.options
            .any { it is SurveyPollOptionWithResults && it.percentage > 0 }

        // For example, a COMPLETE poll with `configuration.enabled` on and every percentage at 0
        // hides the options even though the line above set `showOptions` to true.
        if (status == PollStatus.COMPLETE && configuration.enabled && !hasAnyVotes) {
            showOptions = false
        }

        // Results show only when `configuration.enabled` is on, and then after a vote or once the
        // poll is COMPLETE; an ACTIVE poll with no vote shows plain options.
        val showResults =
            configuration.enabled && (votingHasStartedOrCompleted || status == PollStatus.COMPLETE)
        val optionList = binding.optionList

        optionList.setVisible(showOptions)
        optionList.layoutManager = LinearLayoutManager(binding.root.context)
        // Clearing the item animator turns off RecyclerView's change animations when rows update.
        optionList.itemAnimator = null
        val listAdapter = SurveyOptionListAdapter(
            pollId = votingPart.pollId,
            optionSelectedListener = { pollId, optionId ->
                onOptionSelected(pollId, optionId)
            },
            shouldShowResults = showResults,
        )

        // Sort list if we're showing results
        val listOfOptions = if (showResults) {
            // Options without results are dropped here, so only result-bearing options are listed
            // in that mode, highest percentage first.
            votingPart.options.filterIsInstance<SurveyPollOptionWithResults>()
                .sortedByDescending { it.percentage }
        } else {
            votingPart.options
        }

        listAdapter.submitList(
            listOfOptions.map {
                SurveyOptionListAdapter.SurveyPollOptionItem(
                    option = it,
                    isSelected = votingPart.selectedPollId == votingPart.pollId && it.id == votingPart.selectedOptionId,
                )
            },
        )
        optionList.adapter = listAdapter

        // Vote button
        val voteButton = binding.voteButton
        // A null `buttonText` keeps the text the button already has.
        votingPart.buttonText?.let { voteButton.text = it }
        // The button is hidden once the user has voted or the poll is COMPLETE.
        voteButton.setVisible(!votingHasStartedOrCompleted && status != PollStatus.COMPLETE)
        voteButton.isEnabled =
            votingPart.selectedPollId == votingPart.pollId && votingPart.selectedOptionId != null

        voteButton.setOnClickListener {
            // The same check as `isEnabled` runs again at tap time against the item captured at
            // bind, and the button's current label is passed along.
            if (votingPart.selectedPollId == votingPart.pollId && votingPart.selectedOptionId != null) {
                onVotePlaced(
                    votingPart,
                    binding.voteButton.text.toString(),
                )
            }
        }
    }

    companion object
}
