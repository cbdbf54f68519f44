/*
 * Chain step that runs once the settings task finishes, whatever its outcome. It loads the bundled
 * remote_config_defaults XML into Firebase and returns that task, so fetching starts only after
 * the defaults are in place.
 */
package se.tv4.tv4play.api.remoteconfig.impl

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import fi.welnevik.R

internal class SetDefaultsStep(private val config: FirebaseRemoteConfig) : Continuation<Void, Task<Void>> {
    override fun then(task: Task<Void>): Task<Void> {
        // Stores the XML defaults as the default config
        return config.setDefaultsAsync(R.xml.remote_config_defaults)
    }
}
