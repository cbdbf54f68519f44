/*
 * Gets and sets one stored Int version; where it is stored is left to implementations.
 */
package se.tv4.tv4play.api.remoteconfig

interface RemoteConfigStore {
    fun getVersion(): Int

    fun setVersion(versionCode: Int)
}
