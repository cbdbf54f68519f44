/*
 * Shows the voting screen for a contestant whose whole vote budget is used up, driven by the
 * activity-scoped VotingViewModel. onCreateView inflates the layout and checks every required
 * child before building the binding. onViewCreated then observes the view model's state, and only
 * the budget-spent state is passed to render. render fills the colour, avatar, texts and progress
 * bar from that state and wires the back button.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4play.ui.common.widgets.progressbar.RoundedSectionProgressBar
import se.tv4.tv4playtab.databinding.FragmentVoteAllBudgetSpentBinding

class VoteAllBudgetSpentFragment() : Fragment() {

  /**
   * Null until onCreateView succeeds; render reads it and does nothing while it is null.
   */
  var binding: FragmentVoteAllBudgetSpentBinding? = null

  /**
   * Koin's sharedViewModel gives the activity's VotingViewModel, so this screen sees the same
   * state as the other voting fragments in that activity.
   */
  public val viewModel: VotingViewModel by sharedViewModel<VotingViewModel>()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Each required child is looked up in turn, and id is set before each lookup, so the exception
    // at the end names the exact view that was missing.
    var rootView: View = inflater.inflate(R.layout.fragment_vote_all_budget_spent, container, false)
    var id: Int = R.id.avatar
    var avatar: ImageView? = ViewBindings.findChildViewById<ImageView>(rootView, R.id.avatar)
    if (avatar != null) {
      id = R.id.back_vote_button
      var backVoteButton: Button? = ViewBindings.findChildViewById<Button>(rootView, R.id.back_vote_button)
      if (backVoteButton != null) {
        id = R.id.name
        var name: TextView? = ViewBindings.findChildViewById<TextView>(rootView, R.id.name)
        if (name != null) {
          id = R.id.subtitle
          var subtitle: TextView? = ViewBindings.findChildViewById<TextView>(rootView, R.id.subtitle)
          if (subtitle != null) {
            id = R.id.title
            var title: TextView? = ViewBindings.findChildViewById<TextView>(rootView, R.id.title)
            if (title != null) {
              id = R.id.vote_buttons_container
              var voteButtonsContainer: LinearLayout? =
                  ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.vote_buttons_container)
              if (voteButtonsContainer != null) {
                id = R.id.vote_controls_container
                var voteControlsContainer: ScrollView? =
                    ViewBindings.findChildViewById<ScrollView>(rootView, R.id.vote_controls_container)
                if (voteControlsContainer != null) {
                  id = R.id.vote_progress_status
                  var voteProgressStatus: RoundedSectionProgressBar? =
                      ViewBindings.findChildViewById<RoundedSectionProgressBar>(rootView, R.id.vote_progress_status)
                  if (voteProgressStatus != null) {
                    // The binding stores its root as a ConstraintLayout, so the inflated root must
                    // be one or this cast throws.
                    rootView = rootView as ConstraintLayout
                    this.binding = FragmentVoteAllBudgetSpentBinding(
                        rootView, voteControlsContainer, avatar, name, title, subtitle,
                        voteProgressStatus, voteButtonsContainer, backVoteButton,
                    )
                    return rootView as View
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only when one of the eight lookups returned null.
    throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(id)))
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    // Using the view lifecycle owner removes the observer when the view is destroyed, while the
    // fragment itself may live on.
    viewModel.state.observe(getViewLifecycleOwner()) { state ->
      // Only the budget-spent state is shown here; other states belong to the other voting screens.
      if (state is VotingViewModel.VotingState.VotingAllContestantBudgetSpent) render(state)
    }
  }

  private fun render(state: VotingViewModel.VotingState.VotingAllContestantBudgetSpent) {
    val binding = binding ?: return
    // The colour is applied only when the poll supplies one; Color.parseColor throws
    // IllegalArgumentException on a string it cannot parse.
    state.eliminationPoll.backgroundColor?.let { binding.root.setBackgroundColor(Color.parseColor(it)) }
    // Glide loads the avatar asynchronously and crops it to a circle.
    Glide.with(binding.avatar.context).load(state.contestant.avatar).circleCrop().into(binding.avatar)
    binding.name.text = state.contestant.name
    binding.title.text = state.contestant.confirmation.headline
    binding.subtitle.text = state.contestant.confirmation.text
    // Every vote allowed for the contestant is already used, so all sections are drawn as earlier votes.
    binding.voteProgressStatus.totalSections = state.eliminationPoll.rules.maxVotesPerOption
    binding.voteProgressStatus.previousSections = state.previousNumberOfVotes
    binding.voteProgressStatus.newSections = 0
    // Back to the contestant list, as the budget-spent back button does (VotingActionClickListener action 0).
    binding.backVoteButton.setOnClickListener { VotingViewModel.refreshPoll(viewModel) }
  }
}
