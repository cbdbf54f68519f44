/*
 * Shows the panel for when no vote is running. It has a dismiss button that closes the voting
 * sidebar through the shared poll view model, and a child switch fragment placed above the button.
 * The button's view id is passed to the switch fragment as an argument, so focus moving down from
 * the switch lands on the button.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4playtab.databinding.FragmentTvVoteNotRunningBinding

class VoteNotRunningFragment : Fragment() {

    internal val viewModel: PlayerPollViewModel by sharedViewModel()

    private var binding: FragmentTvVoteNotRunningBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTvVoteNotRunningBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener is set on every view creation, so the new view always gets one.
        binding!!.dismissVoteButton.setOnClickListener { viewModel.closeVotingSidebar() }
        // Focus moves from the switch down to the dismiss button
        val nextViewId = binding!!.dismissVoteButton.id
        val fragment = VoteAutomaticOpenSwitchFragment()
        fragment.arguments = bundleOf(Pair("NEXT_VIEW_WHEN_FOCUS_DOWN", nextViewId))
        // The switch is added only when its container holds no fragment yet. After the fragment is
        // recreated, the child fragment manager restores the earlier switch, and adding another
        // would stack two.
        if (childFragmentManager.findFragmentById(binding!!.switchFragment.id) == null) childFragmentManager.beginTransaction()
            .add(binding!!.switchFragment.id, fragment)
            .commit()
    }
}
