/*
 * Fills the elimination voting sheet from two kinds of values, with action choosing the handler: 0
 * treats the argument as a poll event, and any other value treats it as the pending vote count.
 * The poll handler sets progressBar's total and previous sections, applies colours and wires the
 * vote controls. The count handler then sets newSections and reads back from progressBar which
 * buttons are enabled and what the counter shows. Both need fragment.binding to be non-null when
 * invoked.
 */
package se.tv4.tv4play.ui.mobile.cdp.voting

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.Glide
import fi.welnevik.R
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.ui.common.widgets.view.hide

class EliminationVotingUiBinder(
    private val fragment: EliminationVotingFragment,
    private val action: Int
) : (Any?) -> Unit {

    override fun invoke(argument: Any?) {
        when (action) {
            // A null argument passes this cast, but an argument of another type throws
            // ClassCastException.
            0 -> EliminationPollUiBinder().invoke(argument as PollUiEvent.VoteOnEliminationPoll?)
            else -> EliminationVoteCountUiBinder().invoke(argument as Int?)
        }
    }

    inner class EliminationPollUiBinder : (PollUiEvent.VoteOnEliminationPoll?) -> Unit {

        override fun invoke(viewEvent: PollUiEvent.VoteOnEliminationPoll?) {
            if (viewEvent == null) return
            val binding = fragment.binding!!
            viewEvent.poll.backgroundColor?.let {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                binding.root.setBackgroundColor(Color.parseColor(it))
            }
            Glide.with(binding.contestantImage.context)
                .load(viewEvent.contestant.avatar)
                .circleCrop()
                .into(binding.contestantImage)
            binding.titleView.text = viewEvent.contestant.confirmation.headline
            binding.statusView.text = viewEvent.contestant.confirmation.text
            binding.nameView.text = viewEvent.contestant.name
            viewEvent.poll.accentColor?.let {
                val color = Color.parseColor(it)
                binding.progressBar.strokeNewColor = color
                // Votes already counted get the accent colour at alpha 128 of 255, about half as
                // opaque as new ones.
                binding.progressBar.strokePreviousColor = ColorUtils.setAlphaComponent(color, 128)
            }
            binding.progressBar.totalSections = viewEvent.poll.rules.maxVotesPerOption
            // For a cap of 5 and a contestant with 2 votes, totalSections becomes 5 and
            // previousSections 2.
            binding.progressBar.previousSections = viewEvent.contestant.numberOfVotes
            val maxVotesPerOption = viewEvent.poll.rules.maxVotesPerOption
            with(binding) {
                // With a cap of one vote, the counter and the add and remove buttons are hidden,
                // and no listeners are attached, including the one on contestantImage; return@with
                // leaves only the with block, which ends invoke.
                if (maxVotesPerOption == 1) {
                    currentVoteCount.hide()
                    addVoteButton.hide()
                    removeVoteButton.hide()
                    return@with
                }
                viewEvent.poll.accentColor?.let {
                    val color = Color.parseColor(it)
                    // A background that is not a GradientDrawable gets no stroke, but the text is
                    // still recoloured.
                    val drawable = currentVoteCount.background as? GradientDrawable
                    drawable?.setStroke(
                        fragment.resources.getDimensionPixelSize(R.dimen.voting_vote_counter_stroke),
                        color
                    )
                    currentVoteCount.setTextColor(color)
                }
                removeVoteButton.setOnClickListener(
                    EliminationVotingClickListener(fragment, 0)
                )
                addVoteButton.setOnClickListener(
                    EliminationVotingClickListener(fragment, 1)
                )
                contestantImage.setOnClickListener(
                    EliminationVotingClickListener(fragment, 2)
                )
            }
        }
    }

    inner class EliminationVoteCountUiBinder : (Int?) -> Unit {

        override fun invoke(argument: Int?) {
            // A null count throws here.
            val votes = argument!!
            val binding = fragment.binding!!
            // Every enabled state below is read from progressBar after this assignment, so it must
            // come first.
            binding.progressBar.newSections = votes
            with(binding.confirmVoteButton) {
                // Disabled controls are drawn at alpha 128 and enabled ones at the full 255.
                if (binding.progressBar.hasSelectedNewVotes()) {
                    isEnabled = true
                    compoundDrawables.forEach { drawable ->
                        drawable?.alpha = 255
                    }
                } else {
                    isEnabled = false
                    compoundDrawables.forEach { drawable ->
                        drawable?.alpha = 128
                    }
                }
            }
            with(binding.addVoteButton) {
                if (binding.progressBar.canAddNewVote()) {
                    isEnabled = true
                    drawable.alpha = 255
                } else {
                    isEnabled = false
                    drawable.alpha = 128
                }
            }
            with(binding.removeVoteButton) {
                if (binding.progressBar.canRemoveNewVote()) {
                    isEnabled = true
                    drawable.alpha = 255
                } else {
                    isEnabled = false
                    drawable.alpha = 128
                }
            }
            // The counter text comes from progressBar, not from the argument directly.
            binding.currentVoteCount.text = binding.progressBar.getPreviousAndNewSections().toString()
        }
    }
}
