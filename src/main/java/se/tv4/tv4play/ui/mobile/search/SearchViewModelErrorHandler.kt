/*
 * Clears one of the view model's job fields when given a Throwable: kind 0 clears suggestionsJob,
 * and every other kind clears actionJob.
 */
package se.tv4.tv4play.ui.mobile.search

class SearchViewModelErrorHandler(val model: SearchViewModel, val kind: Int) : (Throwable) -> Unit {

    override fun invoke(cause: Throwable) {
        when (this.kind) {
            0 -> {
                model.suggestionsJob = null
            }

            1 -> {
                model.actionJob = null
            }

            else -> {
                model.actionJob = null
            }
        }
    }
}
