/*
 * Suspending source of RemoteConfig; when force is set, the Firebase version fetches with no
 * minimum interval.
 */
package se.tv4.tv4play.api.remoteconfig

import se.tv4.tv4play.domain.model.config.RemoteConfig

interface RemoteConfigApi {
    suspend fun loadConfig(force: Boolean): RemoteConfig
}
