/*
 * Persists in SharedPreferences a single integer, the app version code recorded at the last config
 * load. getVersion and setVersion read and write it through a property delegate.
 */
package se.tv4.tv4play.api.remoteconfig.impl

import android.content.SharedPreferences
import se.tv4.tv4play.api.remoteconfig.RemoteConfigStore
import se.tv4.tv4play.api.storage.impl.properties.IntegerProperty

class RemoteConfigStoreImpl(prefs: SharedPreferences) : RemoteConfigStore {
    companion object {
        private const val KEY_VERSION_CODE_AT_LAST_CONFIG_LOAD = "KEY_VERSION_CODE_AT_LAST_CONFIG_LOAD"
    }

    /**
     * Delegated to IntegerProperty under the key above, with -1 passed as the default value.
     */
    private var versionCodeAtLastLoad: Int by IntegerProperty(
        prefs,
        KEY_VERSION_CODE_AT_LAST_CONFIG_LOAD,
        defaultValue = -1
    )

    override fun getVersion(): Int = versionCodeAtLastLoad

    override fun setVersion(versionCode: Int) {
        versionCodeAtLastLoad = versionCode
    }
}
