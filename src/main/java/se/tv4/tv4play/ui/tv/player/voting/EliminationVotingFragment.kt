package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import fi.welnevik.R
import java.text.NumberFormat
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4playtab.databinding.FragmentTvEliminationVotingBinding

@StabilityInferred(parameters = 0)
class EliminationVotingFragment : Fragment() {

    /**
     * Activity-scoped, so poll and vote state are shared with other fragments using this view
     * model.
     */
    private val viewModel: EliminationVotingViewModel by sharedViewModel()
    private var binding: FragmentTvEliminationVotingBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_tv_elimination_voting, container, false)
        binding = FragmentTvEliminationVotingBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Null emissions are skipped, keeping the last bound content.
        viewModel.selectedPollLiveData.observe(viewLifecycleOwner) { it?.let(::bindContent) }
        viewModel.hasVotedLiveData.observe(viewLifecycleOwner) { it?.let(::bindHasVoted) }

        binding!!.confirmVoteButton.requestFocus()
    }

    private fun bindContent(poll: EliminationPoll) = with(binding!!) {
        val contestant = poll.currentContestant
        Picasso.get().load(contestant.portrait).into(avatar)
        name.text = contestant.name

        // A goal of -1 shows a full bar; otherwise integer percent, e.g. progress 37 of goal 200
        // gives 18.
        voteProgressStatus.progress = if (poll.goal == -1) 100 else poll.progress * 100 / poll.goal
        voteProgressStatus.maxProgress = 100
        currentVoteCount.text = NumberFormat.getNumberInstance().format(poll.progress)
    }

    /**
     * Exactly one button is visible; focus moves to it so remote navigation never rests on a
     * hidden view.
     */
    private fun bindHasVoted(hasVoted: Boolean) = with(binding!!) {
        if (hasVoted) {
            confirmVoteButton.isVisible = false
            cancelVoteButton.isVisible = true
            cancelVoteButton.requestFocus()
        } else {
            cancelVoteButton.isVisible = false
            confirmVoteButton.isVisible = true
            confirmVoteButton.requestFocus()
        }
    }
}
