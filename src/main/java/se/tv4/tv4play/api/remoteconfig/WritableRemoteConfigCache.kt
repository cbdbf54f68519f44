/*
 * Adds setConfig to RemoteConfigCache so a newly loaded config can replace the current one.
 */
package se.tv4.tv4play.api.remoteconfig

import se.tv4.tv4play.domain.model.config.RemoteConfig

interface WritableRemoteConfigCache : RemoteConfigCache {
    fun setConfig(config: RemoteConfig)
}
