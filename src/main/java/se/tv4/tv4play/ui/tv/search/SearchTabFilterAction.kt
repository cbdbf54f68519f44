package se.tv4.tv4play.ui.tv.search

/** Applies the asset filter of the tab given by [mode]. */
class SearchTabFilterAction(
   private val fragment: SearchFragment,
   private val mode: Int
) : () -> Unit {
   override fun invoke() {
      // Modes 0–3 follow the tab order. Any other value selects PAGES.
      when(mode) {
         0 -> fragment.viewModel.setAssetFilter(SearchAssetFilter.ALL)
         1 -> fragment.viewModel.setAssetFilter(SearchAssetFilter.PROGRAMS)
         2 -> fragment.viewModel.setAssetFilter(SearchAssetFilter.CLIPS)
         3 -> fragment.viewModel.setAssetFilter(SearchAssetFilter.SPORT_EVENTS)
         else -> fragment.viewModel.setAssetFilter(SearchAssetFilter.PAGES)
      }
   }
}
