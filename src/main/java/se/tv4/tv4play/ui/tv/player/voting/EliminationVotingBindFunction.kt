/*
 * Binds an elimination poll into the fragment's view binding and keeps the vote controls in step
 * with a count of new votes. A poll event sets the colors and loads the contestant photo with a
 * circle crop. It also fills the text fields, sizes the progress indicator and wires
 * EliminationVotingClickListener with codes 0 to 3. An Int argument then updates the indicator,
 * the confirm button's tag and alpha, the counter and the add and remove buttons. The Int path
 * reads totalSections and previousSections, which only the poll path sets. fragment.binding must
 * be non-null on both paths, or the !! throws.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.Glide
import fi.welnevik.R
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.ui.common.widgets.view.hide

// Action 0 binds the selected elimination poll, any other action updates the count of new votes.
class EliminationVotingBindFunction(
    private val fragment: EliminationVotingFragment,
    private val action: Int,
) : Function1<Any?, Unit> {
    override fun invoke(argument: Any?) {
        when (action) {
            0 -> {
                // A null event returns early, while a non-null argument of any other type makes
                // the cast throw ClassCastException.
                val pollEvent = argument as PollUiEvent.VoteOnEliminationPoll?
                if (pollEvent == null) return

                val binding = fragment.binding!!
                val eliminationPoll = pollEvent.poll
                eliminationPoll.apply {
                    // Color.parseColor throws IllegalArgumentException if the background color
                    // string cannot be parsed.
                    binding.rootLayout.setBackgroundColor(Color.parseColor(backgroundColor))
                    val contestant = pollEvent.contestant
                    val contestantPhotoUrl = contestant.avatar
                    Glide
                        .with(binding.photo.context)
                        .load(contestantPhotoUrl)
                        .circleCrop()
                        .into(binding.photo)
                    binding.timer.text = contestant.confirmation.headline
                    binding.schedule.text = contestant.confirmation.text
                    binding.name.text = contestant.name
                    val parsedAccentColor = Color.parseColor(accentColor)
                    binding.progressIndicator.apply {
                        strokeNewColor = parsedAccentColor
                        // Earlier votes use the accent color at alpha 128 of 255, about half
                        // opacity, so they stand apart from new votes.
                        strokePreviousColor = ColorUtils.setAlphaComponent(parsedAccentColor, 128)
                        // For example, a maximum of 5 votes per option with 2 votes already cast
                        // leaves 3 sections for new votes.
                        totalSections = rules.maxVotesPerOption
                        previousSections = contestant.numberOfVotes
                    }
                    // Code 0 confirms and code 1 cancels in EliminationVotingClickListener.
                    binding.confirmVoteButton.setOnClickListener(
                        EliminationVotingClickListener(fragment, 0)
                    )
                    binding.cancelButton.setOnClickListener(
                        EliminationVotingClickListener(fragment, 1)
                    )

                    // When only one vote per option is allowed, the counter and the add and remove
                    // buttons are hidden, and only confirm and cancel stay.
                    if (rules.maxVotesPerOption == 1) {
                        binding.currentVoteCount.hide()
                        binding.addVoteButton.hide()
                        binding.removeVoteButton.hide()
                    } else {
                        // The counter starts from the indicator's getPreviousAndNewSections value,
                        // but the Int path later writes only newSections.
                        binding.currentVoteCount.text = binding.progressIndicator.getPreviousAndNewSections().toString()
                        // The background must be a GradientDrawable, or the cast throws. The
                        // stroke width comes from a dimension resource.
                        val strokeColor = Color.parseColor(accentColor)
                        (binding.currentVoteCount.background as GradientDrawable).setStroke(
                            binding.currentVoteCount.resources.getDimensionPixelSize(R.dimen.voting_vote_counter_stroke),
                            strokeColor
                        )
                        binding.currentVoteCount.setTextColor(strokeColor)

                        // Code 2 removes a vote and code 3 adds one.
                        binding.removeVoteButton.setOnClickListener(
                            EliminationVotingClickListener(fragment, 2)
                        )
                        binding.addVoteButton.setOnClickListener(
                            EliminationVotingClickListener(fragment, 3)
                        )
                    }
                }
            }
            else -> {
                // Here the argument is the new vote count, and any non-Int argument throws.
                val newSections = argument as Int
                val binding = fragment.binding!!
                binding.progressIndicator.newSections = newSections
                val confirmVoteButton = binding.confirmVoteButton
                // With zero or fewer new votes, confirm is dimmed to half and tagged "disabled",
                // and EliminationVotingClickListener ignores clicks on views with that tag.
                if (newSections > 0) {
                    confirmVoteButton.alpha = 1.0f
                    confirmVoteButton.tag = "enabled"
                } else {
                    confirmVoteButton.alpha = 0.5f
                    confirmVoteButton.tag = "disabled"
                }
                binding.currentVoteCount.text = newSections.toString()
                val progressIndicator = binding.progressIndicator
                // For example, with total 5, previous 2 and new 3, the sum 5 is not below 5, so
                // add is disabled.
                binding.addVoteButton.isEnabled =
                    progressIndicator.previousSections + progressIndicator.newSections < progressIndicator.totalSections
                // Remove stays enabled only while new votes exceed the indicator's
                // minimumNewSections.
                binding.removeVoteButton.isEnabled = progressIndicator.newSections > progressIndicator.minimumNewSections
            }
        }
    }
}
