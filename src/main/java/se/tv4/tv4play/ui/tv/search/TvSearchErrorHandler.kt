/*
 * Ignores the throwable and clears one view-model job reference: searchJob when branch is 0,
 * suggestionsJob for any other value.
 */
package se.tv4.tv4play.ui.tv.search

class TvSearchErrorHandler(val viewModel: TvSearchViewModel, val branch: Int) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        when (branch) {
            0 -> viewModel.searchJob = null
            else -> viewModel.suggestionsJob = null
        }
    }
}
