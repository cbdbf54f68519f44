/*
 * Callable that reports to the adapter's update coordinator when a nested list update is done.
 */
package se.tv4.tv4play.ui.tv.lists.multiple

// Tells the adapter's update coordinator that the nested list of a view holder has finished updating
internal class AdapterRefreshAction(
    val adapter: TV4MultipleListAdapter,
    val holderIndex: Int
) : () -> Unit {
    /**
     * Every branch makes the same single onUpdateCompleted call, so the holder index, including
     * negative values or values above 7, never changes the outcome.
     */
    override fun invoke() {
        when (holderIndex) {
            0 -> { adapter.updateCoordinator.onUpdateCompleted() }
            1 -> { adapter.updateCoordinator.onUpdateCompleted() }
            2 -> { adapter.updateCoordinator.onUpdateCompleted() }
            3 -> { adapter.updateCoordinator.onUpdateCompleted() }
            4 -> { adapter.updateCoordinator.onUpdateCompleted() }
            5 -> { adapter.updateCoordinator.onUpdateCompleted() }
            6 -> { adapter.updateCoordinator.onUpdateCompleted() }
            7 -> { adapter.updateCoordinator.onUpdateCompleted() }
            else -> { adapter.updateCoordinator.onUpdateCompleted() }
        }
    }
}
