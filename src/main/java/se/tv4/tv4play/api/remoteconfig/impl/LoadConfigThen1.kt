package se.tv4.tv4play.api.remoteconfig.impl

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.androidbrowserhelper.trusted.a_2
import com.google.firebase.concurrent.FirebaseExecutors
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import org.json.JSONException
import org.json.JSONObject

/**
 * The incoming task's outcome is never checked, so this step runs even if applying the settings
 * failed.
 */
internal class LoadConfigThen1(private val config: FirebaseRemoteConfig) : Continuation<Void, Task<Void>> {
    override fun then(task: Task<Void>): Task<Void> {
        // Stores the XML defaults as the default config container
        val configContainer = try {
            val xml = DefaultsXmlParser.a(config.a)
            val builder = ConfigContainer.newBuilder()
            builder.a = JSONObject(xml)
            builder.build()
        } catch (ex: JSONException) {
            // A JSON error skips storing the defaults but returns a successful task, so the chain
            // still goes on.
            return Tasks.forResult<Void>(null)
        }
        return config.f.d(configContainer).s(FirebaseExecutors.directExecutor(), a_2(10))
    }
}
