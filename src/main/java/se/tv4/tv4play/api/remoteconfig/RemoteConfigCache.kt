package se.tv4.tv4play.api.remoteconfig

import se.tv4.tv4play.domain.model.config.RemoteConfig
import se.tv4.tv4play.domain.model.config.UrlConfig

interface RemoteConfigCache {
    /**
     * This is a read-only view; writes go through WritableRemoteConfigCache.
     */
    val config: RemoteConfig

    /**
     * The addresses of the config held now; the DI graph builds UrlConfig from it.
     */
    fun currentConfig(): UrlConfig = UrlConfig(config)
}
