package se.tv4.tv4play.ui.tv.lists.multiple

/**
 * Counts the nested list updates still running in a multiple list; actions submitted while any
 * update is pending run once the last one completes.
 */
class MultiListUpdateCoordinator {
    var pendingUpdates = 0
    val updatedLists = mutableSetOf<Int>()
    private val pendingActions = mutableListOf<() -> Unit>()

    fun startUpdate() {
        pendingUpdates++
    }

    fun onUpdateCompleted() {
        if (pendingUpdates > 0) pendingUpdates--
        if (pendingUpdates == 0) {
            val actions = pendingActions.toList()
            pendingActions.clear()
            actions.forEach { it() }
        }
    }

    fun submit(action: () -> Unit) {
        if (pendingUpdates <= 0) action() else pendingActions.add(action)
    }
}
