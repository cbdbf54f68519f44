/*
 * Shows the thank-you screen after an elimination vote: a per-fragment view model emits success
 * events, and each one rebinds the headline, circular avatar and contestant name, while focus
 * starts on the vote-again button.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4playtab.databinding.FragmentTvEliminationVotingSuccessBinding

@StabilityInferred(parameters = 0)
class EliminationVotingSuccessFragment : Fragment() {

    /**
     * Unlike the voting panel's shared model, this one is scoped to this fragment, so each new
     * instance starts its own subscription.
     */
    internal val viewModel: EliminationVotingSuccessViewModel by viewModel()
    internal var binding: FragmentTvEliminationVotingSuccessBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_tv_elimination_voting_success, container, false)
        binding = FragmentTvEliminationVotingSuccessBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.eliminationVoteSuccesses.observe(viewLifecycleOwner, ::bindContent)

        binding!!.voteAgainButton.requestFocus()
    }

    private fun bindContent(eliminationVoteSuccess: PollUiEvent.EliminationVoteSuccess) {
        val content = eliminationVoteSuccess.contestant

        // A null thank-you headline falls back to the default success title string.
        binding!!.title.text = content.thankYou.headline ?: getString(R.string.elimination_vote_success_title)
        // Glide loads the avatar asynchronously and crops it to a circle.
        Glide.with(binding!!.avatar.context).load(content.avatar).circleCrop().into(binding!!.avatar)
        binding!!.name.text = content.name
    }
}
