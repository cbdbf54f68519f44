/*
 * Sets the view model's asset filter for one search tab. Modes 0 to 3 select All, Programs, Clips
 * and Sport events, and any other mode, including 4, selects Pages. These match the mode numbers
 * SearchStateHandler gives each tab.
 */
package se.tv4.tv4play.ui.tv.search

/** Applies the asset filter of the tab given by [mode]. */
class SearchTabFilterAction(
   private val fragment: SearchFragment,
   private val mode: Int
) : () -> Unit {
   override fun invoke() {
      when(mode) {
         0 -> fragment.viewModel.applyAssetFilter(SearchAssetFilter.ALL)
         1 -> fragment.viewModel.applyAssetFilter(SearchAssetFilter.PROGRAMS)
         2 -> fragment.viewModel.applyAssetFilter(SearchAssetFilter.CLIPS)
         3 -> fragment.viewModel.applyAssetFilter(SearchAssetFilter.SPORT_EVENTS)
         else -> fragment.viewModel.applyAssetFilter(SearchAssetFilter.PAGES)
      }
   }
}
