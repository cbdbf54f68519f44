package se.tv4.tv4play.ui.mobile.search.programs

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4playtab.databinding.FragmentSearchProgramsResultBinding

/** The programs grid (layout id search_programs_recycler). */
internal val FragmentSearchProgramsResultBinding.programs: RecyclerView
    get() = searchProgramsRecycler

/** Asks for the next page of program results. */
internal fun SearchViewModel.loadMore() = loadMorePrograms()
