package se.tv4.tv4play.api.ads.impl

import android.content.Context
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import se.tv4.tv4play.api.ads.AdvertisingSettingsApi
import se.tv4.tv4play.domain.model.config.AdvertisingSettings

/**
 * Reads the advertising id from Google Play services; the blocking lookup runs on the IO
 * dispatcher.
 */
class AdvertisingSettingsApiImpl(val context: Context) : AdvertisingSettingsApi {
    override suspend fun getAdvertisingSettings(): AdvertisingSettings = withContext(Dispatchers.IO) {
        suspendCoroutine { continuation -> AdvertisingIdCallback(this@AdvertisingSettingsApiImpl, continuation).invoke() }
    }
}
