package se.tv4.tv4play.ui.mobile.showall

/**
 * On any error, both types clear fetchJob and drop the reference to the failed fetch,
 * unless fetchJob already holds a newer fetch that is still running.
 */
class ShowAllViewModelErrorHandler(
    private val viewModel: ShowAllViewModel,
    private val type: Int,
): Function1<Throwable?, Unit> {

    override fun invoke(e: Throwable?) {
        when (type) {
            0 -> if (viewModel.fetchJob?.isCompleted != false) viewModel.fetchJob = null
            else -> if (viewModel.fetchJob?.isCompleted != false) viewModel.fetchJob = null
        }
    }
}
