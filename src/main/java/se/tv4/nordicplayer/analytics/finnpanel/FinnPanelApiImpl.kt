/*
 * Reports a device identifier through a Retrofit client built once at construction, with Gson
 * conversion, the configured base URL and an OkHttp client backed by a disk cache. Failures are
 * logged as warnings and never rethrown to the caller.
 */
package se.tv4.nordicplayer.analytics.finnpanel

import android.content.Context

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import se.tv4.nordicplayer.config.tracking.FinnPanelConfig
import se.tv4.tv4play.api.finnpanel.impl.FinnpanelRestApi

import timber.log.Timber

class FinnPanelApiImpl(context: Context, finnPanelenConfig: FinnPanelConfig) : FinnPanelApi {

    private val restApi: FinnpanelRestApi

    /**
     * Retrofit rejects an invalid base URL here, so a bad config fails when this object is
     * constructed rather than on the first send.
     */
    init {
        restApi = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(finnPanelenConfig.baseUrl)
            .client(setCache(context))
            .build()
            .create(FinnpanelRestApi::class.java)
    }

    override suspend fun sendDeviceId(deviceId: String) {
        // Exceptions from the request are logged with the device id instead of reaching the
        // caller, and no retry follows.
        try {
            restApi.sendDeviceId(deviceId)
        } catch (e: Exception) {
            Timber.w(e, "Failed to send DeviceId: $deviceId")
        }
    }

    // 10 MB response cache in the app's cache directory
    private fun setCache(context: Context): OkHttpClient =
        OkHttpClient.Builder().cache(Cache(context.cacheDir, 10L * 1024 * 1024)).build()
}
