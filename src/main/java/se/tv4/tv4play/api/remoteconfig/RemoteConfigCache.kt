package se.tv4.tv4play.api.remoteconfig

import se.tv4.tv4play.domain.model.config.RemoteConfig

interface RemoteConfigCache {
    /**
     * This is a read-only view; writes go through WritableRemoteConfigCache.
     */
    val config: RemoteConfig
}
