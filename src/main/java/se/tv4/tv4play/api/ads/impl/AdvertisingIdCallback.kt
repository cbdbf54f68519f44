/*
 * Fetches the advertising id on whichever thread invokes it, then resumes a suspended coroutine
 * with the outcome.
 */
package se.tv4.tv4play.api.ads.impl

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.domain.model.config.AdvertisingSettings

internal class AdvertisingIdCallback(
    private val impl: AdvertisingSettingsApiImpl,
    private val continuation: Continuation<AdvertisingSettings>
) : () -> Unit {
    override fun invoke() {
        try {
            // getAdvertisingIdInfo blocks, so invoke must run off the main thread. A null id is
            // turned into an exception rather than passed on.
            AdvertisingIdClient.getAdvertisingIdInfo(impl.context).let {
                continuation.resume(
                    AdvertisingSettings(
                        deviceId = it.id ?: throw Exception("id was null AdvertisingIdInfo"),
                        limitAdTracking = it.isLimitAdTrackingEnabled
                    )
                )
            }
        } catch (e: Exception) {
            // Any failure, including the null id, resumes the caller with the converted exception
            // instead.
            continuation.resumeWithException(e.toRemoteApiException())
        }
    }
}
