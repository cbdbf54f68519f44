package se.tv4.tv4play.ui.mobile.search.all

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4playtab.databinding.FragmentSearchAllResultBinding

/** The results list (layout id all_results_recycler). */
internal val FragmentSearchAllResultBinding.allResults: RecyclerView
    get() = allResultsRecycler
