/*
 * Chain step that starts Firebase fetchAndActivate whatever the previous task's outcome. It
 * returns that task, so the next listener receives its Boolean result.
 */
package se.tv4.tv4play.api.remoteconfig.impl

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

internal class FetchAndActivateStep(private val config: FirebaseRemoteConfig) : Continuation<Void, Task<Boolean>> {
    override fun then(task: Task<Void>): Task<Boolean> {
        return config.fetchAndActivate()
    }
}
