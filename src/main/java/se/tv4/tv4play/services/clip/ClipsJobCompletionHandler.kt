package se.tv4.tv4play.services.clip

/**
 * Runs on every completion, including cancellation, so loadMorePanels is unblocked. Built right
 * after the load stores its job, so it clears the current job only while that is still its own.
 */
internal class ClipsJobCompletionHandler(
    private val useCase: ClipsPageUseCaseImpl,
    // Identifies the load call that registered the handler.
    private val kind: Int = 0
) : (Throwable?) -> Unit {
    private val job = useCase.currentJob

    override fun invoke(e: Throwable?) {
        if (useCase.currentJob === job) useCase.currentJob = null
    }
}
