package se.tv4.tv4play.api.remoteconfig.impl

import android.content.Context
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import fi.welnevik.R
import kotlinx.coroutines.CompletableDeferred
import se.tv4.tv4play.api.remoteconfig.WritableRemoteConfigCache
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.config.RemoteConfig

class MemoryRemoteConfigCache(
    context: Context,
    val mapper: RemoteConfigMapper,
    val buildConfig: TV4BuildConfig
) : WritableRemoteConfigCache {

    /**
     * Keeping the application context means the cache never holds an Activity alive.
     */
    val context: Context = context.applicationContext

    val configDeferred = CompletableDeferred<RemoteConfig>()
    var cachedConfig: RemoteConfig? = null
    // Until a config has been loaded, the defaults the app ships are the config
    val configLazy = lazy { mapper.fromMap(HashMap(DefaultsXmlParser.getDefaultsFromXml(this.context, R.xml.remote_config_defaults))) }

    override fun setConfig(config: RemoteConfig) {
        cachedConfig = config;
        // Only the first config completes the deferred; later calls still replace cachedConfig.
        configDeferred.complete(config)
    }

    // Falls back to the lazily built config until one has been set
    override val config: RemoteConfig
        get() = cachedConfig ?: configLazy.value
}
