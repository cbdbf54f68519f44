package se.tv4.cc3.lifecycle

/**
 * Passes background and foreground transitions on to every registered component, in registration order.
 */
class LifecycleManager {
    private val components = mutableListOf<ILifecycleAware>()

    fun registerComponent(component: ILifecycleAware) {
        if (component !in components) components.add(component)
    }

    fun unregisterComponent(component: ILifecycleAware) {
        components.remove(component)
    }

    fun enteringBackground() {
        components.toList().forEach { it.enteringBackground() }
    }

    fun enteringForeground() {
        components.toList().forEach { it.enteringForeground() }
    }
}
