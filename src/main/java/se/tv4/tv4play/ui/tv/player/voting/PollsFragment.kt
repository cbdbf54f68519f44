/*
 * Shows polls in a TV list. onCreateView inflates and binds the layout, then onViewCreated
 * attaches a PollListAdapter, a focus-search handler and an observer on PollsViewModel's live
 * data, so states published by the view model reach this fragment while its view exists.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.tv.cdp.CdpFocusHandler
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4playtab.databinding.FragmentTvPollsBinding

class PollsFragment : Fragment() {

    private val playerViewModel: PlayerPollViewModel by sharedViewModel()

    internal val pollsViewModel: PollsViewModel by viewModel()

    internal lateinit var pollAdapter: PollListAdapter

    /**
     * Set only between onCreateView and onDestroyView, so the !! reads in onViewCreated depend on
     * onCreateView having run first; clearing it lets the destroyed view be released.
     */
    internal var binding: FragmentTvPollsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.fragment_tv_polls, container, false)
        binding = FragmentTvPollsBinding.bind(rootView)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        pollAdapter = PollListAdapter(PollsFragmentCallback(this, 0))
        binding!!.pollList.adapter = pollAdapter

        binding!!.pollList.onInterceptFocusSearch = CdpFocusHandler(this, 5)

        // Observing with viewLifecycleOwner removes the observer with the view, so a recreated
        // view does not stack a second observer.
        pollsViewModel.liveData.observe(viewLifecycleOwner, PollsFragmentCallback(this, 1))
    }
}
