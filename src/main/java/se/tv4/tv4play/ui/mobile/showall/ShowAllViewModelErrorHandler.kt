package se.tv4.tv4play.ui.mobile.showall

/**
 * On any error, both types clear fetchJob and drop the reference to the failed fetch.
 */
class ShowAllViewModelErrorHandler(
    private val viewModel: ShowAllViewModel,
    private val type: Int,
): Function1<Throwable?, Unit> {

    override fun invoke(e: Throwable?) {
        when (type) {
            0 -> viewModel.fetchJob = null
            else -> viewModel.fetchJob = null
        }
    }
}
