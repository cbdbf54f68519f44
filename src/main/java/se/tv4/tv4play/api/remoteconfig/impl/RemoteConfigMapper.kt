/*
 * Builds the app's RemoteConfig either from a Firebase Remote Config instance or from a plain
 * string map.
 */
package se.tv4.tv4play.api.remoteconfig.impl

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import se.tv4.tv4play.domain.model.config.RemoteConfig

interface RemoteConfigMapper {
    fun fromFirebaseConfig(firebaseConfig: FirebaseRemoteConfig): RemoteConfig

    fun fromMap(map: HashMap<String, String>): RemoteConfig
}
