package se.tv4.tv4play.ui.mobile.search.clips

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4playtab.databinding.FragmentSearchClipsResultBinding

/** The clips grid (layout id clip_results_recycler). */
internal val FragmentSearchClipsResultBinding.clips: RecyclerView
    get() = clipResultsRecycler

/** Asks for the next page of clip results. */
internal fun SearchViewModel.requestMoreClips() = loadMoreClips()
