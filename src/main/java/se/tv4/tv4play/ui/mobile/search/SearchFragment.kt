package se.tv4.tv4play.ui.mobile.search

import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchTypes
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.ui.mobile.player.voting.VotingActionClickListener
import se.tv4.tv4play.ui.mobile.profiles.fragments.EditorActionListener
import se.tv4.tv4play.ui.mobile.search.actions.toSearchSection
import se.tv4.tv4play.ui.mobile.search.tabs.SearchTabAdapter
import se.tv4.tv4playtab.databinding.FragmentSearchBinding

/**
 * The phone search screen: a search field, header tabs over the results and a container that shows
 * one result fragment at a time. The view model is shared with the result fragments through the
 * activity.
 */
class SearchFragment : Fragment() {
    internal val searchViewModel by sharedViewModel<SearchViewModel>()
    internal val trackingManager = inject<TrackingManager>()

    internal var binding: FragmentSearchBinding? = null

    internal val tabAdapter = SearchTabAdapter(SearchFragmentCallback(this, 2))

    /** Voice input: the first recognised phrase is searched at once. */
    internal val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let { spoken ->
            searchViewModel.onSearchQueryChanged(0L, spoken)
        }
    }

    /** The result types of the selected tab, as reported with search events. */
    internal val searchTypes: List<ListSearchTypes>
        get() = searchViewModel.uiState.value.tabPosition.toSearchSection(searchViewModel.hasExtendedAccess())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!
        binding.headerTabs.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.headerTabs.adapter = tabAdapter

        binding.searchInput.doAfterTextChanged { text ->
            searchViewModel.onSearchQueryChanged(SEARCH_DEBOUNCE_MS, text?.toString())
        }
        binding.searchInput.setOnEditorActionListener(EditorActionListener(this, 1))
        binding.searchInputLayout.setEndIconOnClickListener(VotingActionClickListener(this, 7))

        val stateCallback = SearchFragmentCallback(this, 0)
        searchViewModel.uiState.liveData.observe(viewLifecycleOwner) { stateCallback(it) }
        val suggestionsCallback = SearchFragmentCallback(this, 1)
        searchViewModel.suggestionsVisible.liveData.observe(viewLifecycleOwner) { suggestionsCallback(it) }
    }

    /** Shows a result fragment of the given class, unless one of that class is already shown. */
    internal fun showSearchResultFragment(fragmentClass: Class<out Fragment>) {
        val current = childFragmentManager.findFragmentById(R.id.search_result_container)
        if (current?.javaClass == fragmentClass) return
        childFragmentManager.beginTransaction()
            .replace(R.id.search_result_container, fragmentClass, null)
            .commit()
    }

    private companion object {
        /** How long typing must pause before the query is searched. */
        const val SEARCH_DEBOUNCE_MS = 666L
    }
}
