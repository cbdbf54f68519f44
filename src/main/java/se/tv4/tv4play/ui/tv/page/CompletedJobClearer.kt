package se.tv4.tv4play.ui.tv.page

/**
 * Completion handler of the content page's jobs: whatever the outcome, kind 1 forgets the page
 * fetch and any other kind the panel fetch, so a new one can start, unless a newer job that is
 * still running has replaced it.
 */
class CompletedJobClearer(
    private val viewModel: TVContentPageViewModel,
    private val kind: Int,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        when (kind) {
            1 -> if (viewModel.fetchJob?.isCompleted != false) viewModel.fetchJob = null
            else -> if (viewModel.loadMoreJob?.isCompleted != false) viewModel.loadMoreJob = null
        }
    }
}
