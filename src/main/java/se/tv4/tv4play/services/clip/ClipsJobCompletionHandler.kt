package se.tv4.tv4play.services.clip

/**
 * Runs on every completion, including cancellation, so loadMorePanels is unblocked.
 */
internal class ClipsJobCompletionHandler(
    private val useCase: ClipsPageUseCaseImpl,
    // Identifies the load call that registered the handler; every kind clears the current job.
    private val kind: Int = 0
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        useCase.currentJob = null
    }
}
