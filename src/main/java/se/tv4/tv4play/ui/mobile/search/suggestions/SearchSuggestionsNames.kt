package se.tv4.tv4play.ui.mobile.search.suggestions

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4playtab.databinding.FragmentSearchSuggestionsBinding

/** The suggestions list (layout id all_results_recycler). */
internal val FragmentSearchSuggestionsBinding.suggestions: RecyclerView
    get() = allResultsRecycler
