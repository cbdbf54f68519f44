package se.tv4.tv4play.api.remoteconfig.impl

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import kotlin.coroutines.suspendCoroutine
import se.tv4.tv4play.api.remoteconfig.RemoteConfigApi
import se.tv4.tv4play.domain.model.config.RemoteConfig

class FirebaseRemoteConfigApi(val mapper: RemoteConfigMapper) : RemoteConfigApi {

    /**
     * Suspends until LoadConfigListener resumes it. The steps run in order: apply the settings,
     * store the defaults, then fetch and activate (FetchAndActivateStep).
     */
    override suspend fun loadConfig(force: Boolean): RemoteConfig = suspendCoroutine { continuation ->
        val config = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // A forced load skips the four-hour minimum fetch interval
            minimumFetchIntervalInSeconds = if (force) 0L else 60L * 60 * 4
            // A fetch slower than 15 seconds fails rather than holding up the load.
            fetchTimeoutInSeconds = 15
        }
        config.setConfigSettingsAsync(configSettings)
            .continueWithTask(SetDefaultsStep(config))
            .continueWithTask(FetchAndActivateStep(config))
            .addOnCompleteListener(LoadConfigListener(this@FirebaseRemoteConfigApi, config, continuation))
    }
}
