/*
 * Mirrors a parent Lifecycle into its own LifecycleRegistry by forwarding each parent event, so
 * that dispose can end this lifecycle before the parent is destroyed.
 */
package se.tv4.nordicplayer.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

//Wrapper for helping with Lifecycle being destroyed before parent lifecycle.
class DestroyableLifecycleWrapper(private val parentLifecycle: Lifecycle) : LifecycleOwner {
    override val lifecycle = LifecycleRegistry(this)
    val observer = LifecycleEventObserver({ _, event ->
        lifecycle.handleLifecycleEvent(event)
    })

    init {
        parentLifecycle.addObserver(observer)
    }

    fun dispose() {
        // The observer is removed first, so later parent events cannot move the registry out of
        // DESTROYED.
        parentLifecycle.removeObserver(observer)
        if (lifecycle.currentState != Lifecycle.State.DESTROYED && lifecycle.currentState != Lifecycle.State.INITIALIZED) {
            lifecycle.currentState = Lifecycle.State.DESTROYED
        }
    }
}
