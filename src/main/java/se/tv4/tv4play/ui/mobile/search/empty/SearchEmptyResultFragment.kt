/*
 * Shows the no-hits screen: it inflates its layout and hands every UI state of the shared search
 * view model to a StateObserver for as long as the view exists.
 */
package se.tv4.tv4play.ui.mobile.search.empty

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.mobile.player.voting.StateObserver
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4playtab.databinding.FragmentSearchEmptyResultBinding

/** Shown when a search gave no hits; it names the query that found nothing. */
class SearchEmptyResultFragment : Fragment() {
    /**
     * Resolved through the activity, so it is the same instance the search screen feeds.
     */
    private val searchViewModel by sharedViewModel<SearchViewModel>()

    /**
     * Assigned in onCreateView, so reading it before the view exists throws.
     */
    internal lateinit var binding: FragmentSearchEmptyResultBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSearchEmptyResultBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val stateObserver = StateObserver(this, 7)
        // Tied to the view lifecycle, so observation stops when the view is destroyed and restarts
        // for a new view.
        searchViewModel.uiState.liveData.observe(viewLifecycleOwner) { stateObserver(it) }
    }
}
