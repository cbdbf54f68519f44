package app.dispatch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.savedstate.SavedStateRegistry
import se.tv4.nordicplayer.util.DestroyableLifecycleWrapper

class LifecycleDispatcher(
    val target: Any,
    val type: Int
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Each branch casts target to its own class, and any type outside 0 to 2 is treated as the
        // wrapper, so a mismatched target throws ClassCastException.
        when (type) {
            // Clears focus from the three views when the owner resumes.
            0 -> {
                val fragment = target as a.a.a.a.b.d.c.j_2
                // compareTo returns 0 only for ON_RESUME itself, so other events leave focus
                // untouched.
                if (event.compareTo(Lifecycle.Event.ON_RESUME) == 0) {
                    fragment.H0.clearFocus()
                    fragment.G0.clearFocus()
                    fragment.F0.clearFocus()
                }
            }

            // Records the host lifecycle state and, once a graph is set,
            // passes it on to every back stack entry.
            1 -> {
                val controller = target as NavController
                // Stored on every event, even while c is still null.
                controller.s = event.targetState
                if (controller.c != null) {
                    for (entry in controller.g) {
                        entry.d = event.targetState
                        entry.d()
                    }
                }
            }

            // Sets the registry flag on ON_START and clears it on ON_STOP.
            2 -> {
                val registry = target as SavedStateRegistry
                if (event === Lifecycle.Event.ON_START) {
                    // Events other than ON_START and ON_STOP leave the flag as it is.
                    registry.f = true
                } else if (event === Lifecycle.Event.ON_STOP) {
                    registry.f = false
                }
            }

            // Forwards the new state into the wrapper's registry.
            else -> {
                val wrapper = target as DestroyableLifecycleWrapper
                wrapper.registry.h(event.targetState)
            }
        }
    }
}
