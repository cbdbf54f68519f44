package se.tv4.tv4play.ui.tv.page

/**
 * A small lambda used for multiple jobs (fetch job, personalized job, etc) - sets
 * the job back to null after the job finishes.
 */
class JobReferenceClearer(
    private val viewModel: TVContentPageViewModel,
    private val type: Int,
) : (Throwable?) -> Unit {

    override fun invoke(it: Throwable?) {
        // The throwable is not read, so the job is cleared whether it ended normally or failed.
        // Types 1 and 2 both clear fetchJob.
        when (type) {
            0 -> viewModel.personalizedJob = null
            1 -> viewModel.fetchJob = null
            2 -> viewModel.fetchJob = null
            else -> viewModel.loadMoreJob = null
        }
    }

}
