package se.tv4.cc3.lifecycle

/**
 * A sender component that follows the app between background and foreground.
 */
interface ILifecycleAware {
    fun enteringBackground()
    fun enteringForeground()
}
