package fi.welnevik.adapters

/**
 * A widget that refreshes itself while it is shown: WidgetsAdapter resumes its updates when the
 * widget comes into the list's window and pauses them when it leaves.
 */
interface WidgetLifecycle {
    fun pauseUpdates()
    fun resumeUpdates()
}
