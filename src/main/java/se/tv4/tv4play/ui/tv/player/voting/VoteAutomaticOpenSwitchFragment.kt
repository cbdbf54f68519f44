/*
 * Shows a focusable TV row with the on or off status of the automatic voting open preference and
 * flips that preference when clicked. The status comes from the preference LiveData of the shared
 * VotingViewModel, and each emission also updates isAutomaticOpenEnabled. The click handler then
 * sends the negation of that cached value. The row's focus-down target comes from the fragment
 * arguments.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4playtab.databinding.FragmentTvVoteAutomaticOpenSwitchBinding

class VoteAutomaticOpenSwitchFragment : Fragment() {

    internal val votingViewModel: VotingViewModel by sharedViewModel()
    /**
     * Starts as true, and a null preference also maps to true, so a click before the first
     * emission requests open = false.
     */
    var isAutomaticOpenEnabled = true
    var binding: FragmentTvVoteAutomaticOpenSwitchBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tv_vote_automatic_open_switch, container, false)
        ViewBindings.findChildViewById<TextView>(view, R.id.automatic_open_label)
            ?: missingView(view, R.id.automatic_open_label)
        ViewBindings.findChildViewById<TextView>(view, R.id.automatic_open_status)
            ?: missingView(view, R.id.automatic_open_status)
        binding = FragmentTvVoteAutomaticOpenSwitchBinding.bind(view)
        return view
    }

    private fun missingView(view: View, id: Int): Nothing =
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with (binding!!) {
            // Bound to viewLifecycleOwner so updates stop when the view is destroyed and resume
            // when it is recreated.
            votingViewModel.preferenceLiveData.observe(viewLifecycleOwner) { preference ->
                isAutomaticOpenEnabled = preference?.shouldOpenAutomatically ?: true
                automaticOpenStatus.text = getString(if (isAutomaticOpenEnabled) R.string.general__on else R.string.general__off)
            }
            // The row itself takes focus. The label is marked hovered and turns black while
            // focused and white otherwise.
            root.setOnFocusChangeListener { _, hasFocus ->
                automaticOpenLabel.isHovered = hasFocus
                automaticOpenLabel.setTextColor(
                    ContextCompat.getColor(requireContext(), if (hasFocus) R.color.black else R.color.white)
                )
            }
            // Flips the current setting. Unlike the confirm screen, voting stays shown.
            root.setOnClickListener {
                // The status text changes only when the LiveData emits the new preference, not
                // directly on click.
                votingViewModel.toggleAutomaticVotingOpen(open = !isAutomaticOpenEnabled, hideVoting = false)
            }
            arguments?.apply {
                // Bundle.getInt returns 0 when the key is absent, so without the argument the down
                // target is set to 0.
                root.nextFocusDownId = getInt("NEXT_VIEW_WHEN_FOCUS_DOWN")
            }
        }
    }

    companion object {
    }
}
